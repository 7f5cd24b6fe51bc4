/*
 * Gathers small methods with no fields. Date methods return the current time as a new Date. Clock
 * checks print one of three messages after comparing the clock again against a saved start value.
 * Throwing methods always raise a RuntimeException built around a checked Exception with the
 * message "Failed". Two static methods print "Hello" without reading args, and two loops run ten
 * empty passes. Since no state is shared, the methods may be called in any order.
 */
package com.cynevel.xigua.noise;

import java.util.Date;

public class NoiseBatchThree {
  Date currentDate() {
    return new Date();
  }

  void throwWrapped() {
    try {
      // The catch block sits in the same method, so the checked Exception never escapes; the
      // caller only ever sees the RuntimeException, with the original as its cause.
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  Date currentDateB() {
    return new Date();
  }

  Date currentDateC() {
    return new Date();
  }

  void checkClockMonotonic() {
    long start = System.currentTimeMillis();
    // Each branch test reads the clock anew. For example, with start 1000, a first reading of 1000
    // skips the first branch, and a second reading of 1000 prints "Time stood still!".
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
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

  public static void printHelloFirst(String[] args) {
    // The output does not depend on args, which may be null or empty.
    System.out.println("Hello"); 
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

  void throwWrappedD() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void printHelloSecond(String[] args) {
    System.out.println("Hello"); 
  }

  void checkClockMonotonicC() {
    long start = System.currentTimeMillis();
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
  }

  void throwWrappedE() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  Date currentDateE() {
    return new Date();
  }

  void checkClockMonotonicD() {
    long start = System.currentTimeMillis();
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
  }

  Date currentDateF() {
    return new Date();
  }

  void checkClockMonotonicE() {
    // The structure matches the other clock checks: up to three readings are compared with one
    // start value.
    long start = System.currentTimeMillis();
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
  }

  void spinTenTimes() {
    
    // The body does nothing, so ten passes run with ii going from 0 to 9.
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }

  void spinTenTimesB() {
    
    for ( int ii = 0; ii < 10; ii++) {
      // Same empty ten-pass loop as spinTenTimes.
      ;

    }
  }
}
