/*
 * Debug logging wrappers that write to Log.e under a tag prefixed with "MyF___", and only when
 * IS_DEBUG is true. The thread variants prefix the message with the current thread id, and the
 * one-argument variants use "TEST" as the place.
 */
package com.solroren.sw.corelib.utils;

import android.util.Log;

public class LogHelper {
    private static boolean IS_DEBUG;

    public static void printLog(String thePlace, String message) {
        if (IS_DEBUG) {
            Log.e("MyF___" + thePlace, message);
        }
    }

    public static void printLog(String message) {
        printLog("TEST", message);
    }

    public static void printLogThread(String thePlace, String message) {
        String th = "ThreadId: " + Thread.currentThread().getId();
        printLog(thePlace, th + " " + message);
    }

    public static void printLogThread(String message) {
        printLogThread("TEST", message);
    }
}
