package com.solnotor.gezi.sys.web;

import android.webkit.ConsoleMessage;

import com.fenmero.lib_core.GSLog;

import java.util.Locale;

/**
 * Writes a page's console messages to the log at the message's level.
 */
public class JsConsoleLog {

    public static void log(ConsoleMessage consoleMessage) {
        String msg = String.format(Locale.ENGLISH, "%s--(line:%d of %s )", consoleMessage.message(),
                consoleMessage.lineNumber(), consoleMessage.sourceId());
        switch (consoleMessage.messageLevel()) {
            case TIP:
                GSLog.c(msg);
                break;
            case WARNING:
                GSLog.d(msg);
                break;
            case ERROR:
                GSLog.e(msg);
                break;
            case DEBUG:
                GSLog.b(msg);
                break;
            default:
                GSLog.a(msg);
                break;
        }
    }
}
