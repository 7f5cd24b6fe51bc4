/*
 * Groups independent helpers with no fields: static methods that print "Hello" and never read
 * args, methods that return the current time as a new Date, clock comparisons that print one of
 * three messages, methods that always throw an unchecked wrapper, and loops that run ten empty
 * passes. Because nothing is shared, the methods can be called in any order and any number of
 * times.
 */
package com.cynevel.xigua.noise;

import java.util.Date;

public class NoiseBatchFour {
  public static void printHelloFirst(String[] args) {
    // println adds a line separator after "Hello".
    System.out.println("Hello"); 
  }

  Date currentDate() {
    return new Date();
  }

  void throwWrapped() {
    try {
      // The method always ends by throwing a RuntimeException; its cause is the caught Exception
      // with the message "Failed".
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void printHelloSecond(String[] args) {
    System.out.println("Hello"); 
  }

  void checkClockMonotonic() {
    long start = System.currentTimeMillis();
    // The clock is read again for every comparison. So if start was taken late in one millisecond
    // and the next reading falls in the following one, the last branch prints "Ok, time still
    // moving forward".
    if (System.currentTimeMillis() < start) {
        System.out.println("Time travelling, woo hoo!");
    } else if (System.currentTimeMillis() == start) {
        System.out.println("Time stood still!");
    } else {
        System.out.println("Ok, time still moving forward");
    }
  }

  public static void printHelloThird(String[] args) {
    System.out.println("Hello"); 
  }

  public static void printHelloFourth(String[] args) {
    System.out.println("Hello"); 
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

  public static void printHelloFifth(String[] args) {
    System.out.println("Hello"); 
  }

  public static void printHelloSixth(String[] args) {
    System.out.println("Hello"); 
  }

  void throwWrappedC() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  Date currentDateB() {
    return new Date();
  }

  void throwWrappedB() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void spinTenTimes() {
    
    // ii runs from 0 to 9 with an empty body, so ten passes happen and nothing else changes.
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }

  void spinTenTimesB() {
    
    for ( int ii = 0; ii < 10; ii++) {
      ;

    }
  }

  public static void printHelloSeventh(String[] args) {
    System.out.println("Hello"); 
  }

  public static void printHelloEighth(String[] args) {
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

  Date currentDateC() {
    // The Date is built at each call, so two calls can return different times.
    return new Date();
  }

  Date currentDateD() {
    return new Date();
  }
}
