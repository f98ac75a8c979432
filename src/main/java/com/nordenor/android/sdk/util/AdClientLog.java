/*
 * Thin wrappers over android.util.Log. Each one passes the message through String.valueOf, so a
 * null message is logged as the text null.
 */
package com.nordenor.android.sdk.util;

import android.util.Log;

/**
 * The SDK's log, written to the Android log under the caller's tag.
 */
public class AdClientLog {

    /**
     * Debug level with no throwable; the other three attach the throwable's stack trace at their
     * level.
     */
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
