/*
 * Wraps android.util.Log, passing each message through String.valueOf so a null message is logged
 * as the text "null".
 */
package ru.pribeto.catalog.utils;

import android.util.Log;

/**
 * The app's log: android.util.Log under the caller's tag.
 */
public class MLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }
}
