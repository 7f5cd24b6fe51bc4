/*
 * Bundles helpers that hold no state. Some throw a RuntimeException that wraps a checked "Failed"
 * Exception, some return a new Date of the current moment, one compares clock readings with a
 * saved start and prints which case it saw, some print "Hello" while ignoring args, and some run
 * empty loops ten times. Each method works alone and none needs another to run first.
 */
package com.cynevel.xigua.noise;

import java.util.Date;

public class NoiseBatchTwo {
  void throwWrappedFailure() {
    try {
      // The throw is always caught locally, so every call of this method ends with the unchecked
      // wrapper, whose cause is the "Failed" exception.
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void throwWrappedFailureB() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  Date currentDate() {
    return new Date();
  }

  void throwWrappedFailureC() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void checkClockMonotonic() {
    long start = System.currentTimeMillis();
    // The clock is read once for start and again for each comparison, so the printed message
    // depends on readings taken at different moments.
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
  }

  Date currentDateB() {
    return new Date();
  }

  public static void printHelloFirst(String[] args) {
    // Prints "Hello" followed by a line separator; args is not used.
    System.out.println("Hello"); 
  }

  void spinTenTimesD() {
    
    // With an empty body the loop only advances ii from 0 to 9.
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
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

  public static void printHelloSecond(String[] args) {
    System.out.println("Hello"); 
  }

  public static void printHelloThird(String[] args) {
    System.out.println("Hello"); 
  }

  void throwWrappedFailureF() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void throwWrappedFailureG() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  Date currentDateC() {
    // A fresh Date is made per call, holding the time at which it was built.
    return new Date();
  }

  public static void printHelloFourth(String[] args) {
    System.out.println("Hello"); 
  }

  void spinTenTimes() {
    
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

  void spinTenTimesE() {
    
    // Ten empty passes, like the other spin methods in this class.
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }
}
