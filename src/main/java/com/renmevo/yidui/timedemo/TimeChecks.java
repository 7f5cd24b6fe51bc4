/*
 * Small standalone routines that share no fields and can be called in any order. Some return a
 * fresh Date for the current moment, some read the millisecond clock more than once and print how
 * the readings compare, and some print a fixed greeting. Others always end by throwing an
 * unchecked exception, and the rest run an empty ten-step loop. Only the Date methods return a
 * value.
 */
package com.renmevo.yidui.timedemo;

import java.util.Date;

public class TimeChecks {
    /**
     * Each call allocates a new Date holding the time of that call, so two calls return distinct
     * objects even within the same millisecond.
     */
    Date getCurrentDate() {
        return new Date();
    }
    Date getNowDate() {
        return new Date();
    }
    Date getTimestamp() {
        return new Date();
    }

    /**
     * Each branch test takes its own clock reading, so the < and == tests compare start against
     * two different later values; with start 1000, a first read of 1000 and a second read of 1001,
     * the final line is printed.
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

    /**
     * The array parameter is never read; the method only prints one line.
     */
    public static void printHelloOne(String args[]) {
        System.out.println("Hello");
    }
    Date createDate() {
        return new Date();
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

    public static void printHelloTwo(String args[]) {
        System.out.println("Hello");
    }
    public static void printHelloThree(String args[]) {
        System.out.println("Hello");
    }

    public static void printHelloFour(String args[]) {
        System.out.println("Hello");
    }

    /**
     * Never returns normally: the checked Exception is caught at once and rethrown as the cause of
     * a RuntimeException, so callers need no throws clause.
     */
    void throwWrappedFailureOne() {
        try {
            throw new Exception("Failed");
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void printHelloFive(String args[]) {
        System.out.println("Hello");
    }

    void throwWrappedFailureTwo() {
        try {
            throw new Exception("Failed");
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    void checkTimeFlowFour() {
        long start = System.currentTimeMillis();
        if(System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if(System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void throwWrappedFailureThree() {
        try {
            throw new Exception("Failed");
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs exactly ten iterations, i from 0 to 9, with an empty body and no other effect.
     */
    void spinOne() {
        for(int i = 0; i < 10; i ++){

        }
    }
    void spinTwo() {
        for(int i = 0; i < 10; i++){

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
