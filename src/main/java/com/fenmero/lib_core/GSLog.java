package com.fenmero.lib_core;

import android.util.Log;

/**
 * Static logging facade over android.util.Log.
 */
public final class GSLog {

    private static final String TAG = "GSLog";

    private GSLog() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug() {
        Log.d(TAG, caller());
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void trace() {
        Log.v(TAG, caller());
    }

    /** The method that called into GSLog, as "Class.method(line)". */
    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StackTraceElement e = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        return e.getClassName() + "." + e.getMethodName() + "(" + e.getLineNumber() + ")";
    }
}
