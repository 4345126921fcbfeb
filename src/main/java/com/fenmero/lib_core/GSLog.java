package com.fenmero.lib_core;

import android.util.Log;

/**
 * Static logging facade over android.util.Log.
 * The one-letter methods are the log levels: a verbose, b debug, c info, d warn, e error.
 */
public final class GSLog {

    private static final String TAG = "GSLog";

    private GSLog() {
    }

    public static void a(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void b() {
        Log.d(TAG, caller());
    }

    public static void b(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void b(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void c(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void verbose(String msg) {
        a(msg);
    }

    public static void debug(String msg) {
        b(msg);
    }

    public static void debug(String tag, String msg) {
        b(tag, msg);
    }

    public static void info(String msg) {
        c(msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        d(msg);
    }

    public static void log(String msg) {
        b(msg);
    }

    public static void log(String tag, String msg) {
        b(tag, msg);
    }

    public static void logDetail(String tag, String msg) {
        b(tag, msg);
    }

    public static void logMessage(String msg) {
        b(msg);
    }

    public static void logTagged(String tag, String msg) {
        b(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        b(tag, msg);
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
