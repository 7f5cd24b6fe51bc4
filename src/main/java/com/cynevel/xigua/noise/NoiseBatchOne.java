/*
 * Collects small methods that share no state. Printers write "Hello" and ignore their args, date
 * methods return a new Date set to the moment of the call, and clock checks compare fresh
 * System.currentTimeMillis readings against a starting value and print one of three messages. The
 * throwing methods always turn a checked Exception into a RuntimeException, and spin methods count
 * through ten empty loop passes. Any method can run alone; none depends on another having run
 * first.
 */
package com.cynevel.xigua.noise;

import java.util.Date;

public class NoiseBatchOne {
  void throwWrappedFailure() {
    try {
      // The Exception is caught right away by its own handler, so only the RuntimeException leaves
      // the method, with the "Failed" exception as its cause.
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  Date currentDate() {
    return new Date();
  }

  public static void printHelloFirst(String[] args) {
    // args is never read; the output is the same for any value, including null.
    System.out.println("Hello"); 
  }

  public static void printHelloSecond(String[] args) {
    System.out.println("Hello"); 
  }

  void checkClockMonotonic() {
    long start = System.currentTimeMillis();
    // Three separate clock readings can be taken. The first is compared with "<", and only if that
    // fails is a second one compared with "==". Otherwise the final message prints.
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

  void throwWrappedFailureB() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  Date currentDateB() {
    // A new Date object is returned on every call, never a shared one.
    return new Date();
  }

  public static void printHelloThird(String[] args) {
    System.out.println("Hello"); 
  }

  public static void printHelloFourth(String[] args) {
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

  void throwWrappedFailureC() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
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

  Date currentDateC() {
    return new Date();
  }

  void throwWrappedFailureD() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void throwWrappedFailureE() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void spinTenTimes() {
    
    // The loop body is empty, so the method only runs ii through the values 0 to 9.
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
      // Same ten empty passes as the other spin methods here.
      ;

    }
  }
}
