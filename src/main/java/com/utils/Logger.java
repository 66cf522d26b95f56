/*
 * Static helpers writing to Android's log under the tag "EventApp"; log() and info() both log at
 * info level, debug() at debug level.
 */
package com.utils;

import android.util.Log;

/** The app's log, under one tag. */
public class Logger {

    private static final String TAG = "EventApp";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
