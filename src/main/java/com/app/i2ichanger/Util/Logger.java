/*
 * Forwards info and error messages to android.util.Log under the caller's tag, and logs an
 * exception's full stack trace at error level under the tag Logger.
 */
package com.app.i2ichanger.Util;

import android.util.Log;

/**
 * Log helper used across the app; it hands each call on to android.util.Log.
 */
public class Logger {

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text null.
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Exception e) {
        Log.e("Logger", Log.getStackTraceString(e));
    }
}
