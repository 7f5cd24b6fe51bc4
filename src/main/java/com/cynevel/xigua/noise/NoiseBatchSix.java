/*
 * Provides standalone methods with no fields or shared state. Six clock checks each take a start
 * time and compare fresh clock readings with it, printing "Time travelling, woo hoo!", "Time stood
 * still!" or "Ok, time still moving forward". Four throwing methods always end in a
 * RuntimeException that wraps a checked Exception with the message "Failed". Two date methods
 * return the current time, two static printers write "Hello", and six spin methods loop ten times
 * with empty bodies. No method calls another.
 */
package com.cynevel.xigua.noise;

import java.util.Date;

public class NoiseBatchSix {
  void checkClockMonotonic() {
    long start = System.currentTimeMillis();
    // A new reading is taken for each comparison, so the first branch needs a reading below start,
    // and the second needs a later reading equal to start.
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
  }

  Date currentDate() {
    // Each call returns a new Date for the instant it runs.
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

  void checkClockMonotonicE() {
    long start = System.currentTimeMillis();
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
  }

  void checkClockMonotonicF() {
    long start = System.currentTimeMillis();
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
  }

  void throwWrapped() {
    try {
      // Throwing and catching inside one method means every call ends in the wrapped
      // RuntimeException, whose cause keeps the original message "Failed".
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

  void throwWrappedD() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void printHelloFirst(String[] args) {
    // args is ignored; each call prints "Hello" on its own line.
    System.out.println("Hello"); 
  }

  public static void printHelloSecond(String[] args) {
    System.out.println("Hello"); 
  }

  void spinTenTimes() {
    
    // The empty statement is the whole body, so the loop counts ii from 0 to 9 and returns with no
    // other effect.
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
    
    // The same ten-pass empty loop as the other spin methods.
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }
}
