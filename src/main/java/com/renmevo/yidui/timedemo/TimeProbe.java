/*
 * Holds the same kinds of independent routines as TimeChecks, in a different order:
 * clock-comparison printers, Date factories, static greeting printers, methods that throw a
 * wrapped exception, and empty ten-step loops. No method reads or writes a field, so calls need no
 * particular order.
 */
package com.renmevo.yidui.timedemo;

import java.util.Date;

public class TimeProbe {
    /**
     * start is read once and each branch test then takes a fresh reading: with start 500, reads of
     * 500 then 500 print the stood-still line, while 500 then 501 fall through to the final
     * branch.
     */
    void checkTimeFlowOne() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Returns a new Date at the current time on every call; getNowDate, getTimestamp, createDate,
     * createDateTwo and createDateThree do the same.
     */
    Date getCurrentDate() {
        return new Date();
    }
    Date getNowDate() {
        return new Date();
    }

    public static void printHelloOne(String args[]) {
        System.out.println("Hello");
    }

    /**
     * Always throws: the Exception with message "Failed" becomes the cause of the
     * RuntimeException, so getCause() on what a caller catches yields it.
     */
    void throwWrappedFailureOne() {
        try {
            throw new Exception("Failed");
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date getTimestamp() {
        return new Date();
    }

    void throwWrappedFailureTwo() {
        try {
            throw new Exception("Failed");
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void printHelloTwo(String args[]) {
        System.out.println("Hello");
    }

    void throwWrappedFailureThree() {
        try {
            throw new Exception("Failed");
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    void checkTimeFlowTwo() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public static void printHelloThree(String args[]) {
        System.out.println("Hello");
    }

    void checkTimeFlowThree() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date createDate() {
        return new Date();
    }
    public static void printHelloFour(String args[]) {
        System.out.println("Hello");
    }

    Date createDateTwo() {
        return new Date();
    }

    Date createDateThree() {
        return new Date();
    }

    /**
     * Loops i from 0 to 9 with nothing in the body; the other spin methods do the same.
     */
    void spinOne() {
        for(int i = 0; i < 10; i ++){

        }
    }
    void spinTwo() {
        for(int i = 0; i < 10; i ++){

        }
    }

    void spinThree() {
        for(int i = 0; i < 10; i++){

        }
    }

    void spinFour() {
        for(int i = 0; i < 10; i++){

        }
    }
}
