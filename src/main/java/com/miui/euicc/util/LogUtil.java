/*
 * Thin wrappers that pass a tag, a message and an optional Throwable to android.util.Log at debug,
 * info, warn or error level, so callers log through one class.
 */
package com.miui.euicc.util;

import android.util.Log;

public abstract class LogUtil {
    public static void debug(String tag, String content) {
        Log.d(tag, content);
    }

    public static void info(String tag, String content) {
        Log.i(tag, content);
    }

    public static void error(String tag, String content) {
        Log.e(tag, content);
    }

    public static void warn(String tag, String content) {
        Log.w(tag, content);
    }

    public static void errorWithThrowable(String tag, String content, Throwable tr) {
        // Log prints the Throwable's stack trace after the message.
        Log.e(tag, content, tr);
    }

    public static void infoWithThrowable(String tag, String content, Throwable tr) {
        Log.i(tag, content, tr);
    }
}
