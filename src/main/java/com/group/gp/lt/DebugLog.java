/*
 * Thin wrappers over Android's Log that tag every message "LtSdk" at debug, info, warn or error
 * level; logException also passes the exception so its stack trace is logged.
 */
package com.group.gp.lt;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "LtSdk";

    public static void log(final String s) {
        Log.d(TAG, s);
    }

    public static void info(final String s) {
        Log.i(TAG, s);
    }

    public static void warn(final String s) {
        Log.w(TAG, s);
    }

    public static void logException(final Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
