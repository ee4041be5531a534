/*
 * Process-wide static counters for one send run; SMSManager adds to them, and reset zeroes them
 * between runs.
 */
package com.telvavan.dnc.data;

public class ResultManager {
    public static int TotalProcessed = 0;
    public static int TotalMessages = 0;
    public static int TotalSent = 0;
    public static int TotalError = 0;

    public static void reset(){
        TotalMessages = 0;
        TotalProcessed = 0;
        TotalSent = 0;
        TotalError = 0;
    }

}
