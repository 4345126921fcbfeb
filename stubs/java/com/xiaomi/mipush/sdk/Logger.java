// Stand-in for the Xiaomi push SDK's Logger (no registry serves the SDK): keeps the app's logger,
// to which the stand-in SDK writes what it does; disablePushFileLog drops it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface logger) {
        Logger.logger = logger;
    }

    public static void disablePushFileLog(Context context) {
        // In the SDK this call only stops the push log from being written to a file. Here it also
        // drops the app's logger, so later Logger.log lines go nowhere.
        logger = null;
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
