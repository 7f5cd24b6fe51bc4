/*
 * Holds small standalone helpers: static printers that ignore their argument and print "Hello",
 * methods that return a new Date of the current time, clock checks that print which of three cases
 * they saw, methods that always throw a wrapped exception, and counting loops with empty bodies.
 * No method reads or writes shared state, so they can be called in any order.
 */
package com.cynevel.xigua.noise;

import java.util.Date;

public class NoiseBatchFive {
  public static void printHelloFirst(String[] args) {
    System.out.println("Hello"); 
  }

  void checkClockMonotonic() {
    long start = System.currentTimeMillis();
    // Each test takes a new reading of System.currentTimeMillis instead of one shared value, so
    // the branch chosen depends on up to three readings. A second reading in the same millisecond
    // as start prints "Time stood still!".
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
  }

  Date currentDate() {
    // Each call builds a new Date that holds the time of the call.
    return new Date();
  }

  Date currentDateB() {
    return new Date();
  }

  void checkClockMonotonicB() {
    long start = System.currentTimeMillis();
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
  }

  Date currentDateC() {
    return new Date();
  }

  void throwWrapped() {
    try {
      // The checked Exception is thrown and caught at once, so the method always ends with a
      // RuntimeException whose cause carries the message "Failed"; callers need no throws clause.
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void throwWrappedB() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void throwWrappedC() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  Date currentDateD() {
    return new Date();
  }

  Date currentDateE() {
    return new Date();
  }

  public static void printHelloSecond(String[] args) {
    System.out.println("Hello"); 
  }

  Date currentDateF() {
    return new Date();
  }

  Date currentDateG() {
    return new Date();
  }

  void spinTenTimes() {
    
    // The body is an empty statement, so the loop only counts ii from 0 to 9 and returns.
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }

  void spinTenTimesB() {
    
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }

  void spinTenTimesC() {
    
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }

  void spinTenTimesD() {
    
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }

  void spinTenTimesE() {
    
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }

  void spinTenTimesF() {
    
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }
}
