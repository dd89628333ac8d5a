/*
 * Job priority levels; MID evaluates to 500 because HIGH is a compile-time constant.
 */
package com.nornetia.jobs;

public class Priority {
    public static int MID = Priority.HIGH / 2;
    public static int LOW = 0;
    public static final int HIGH = 1000;

}
