package com.dallavan.videoeditorv2.utils;

import android.util.Log;

/**
 * Debug lines in logcat, under the app's tag unless one is given.
 */
public class Logger {
    private static final String TAG = "BsVideoEditor";

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String message) { log(message); }
}
