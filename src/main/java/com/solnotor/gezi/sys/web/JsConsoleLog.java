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
                GSLog.info(msg);
                break;
            case WARNING:
                GSLog.warn(msg);
                break;
            case ERROR:
                GSLog.error(msg);
                break;
            case DEBUG:
                GSLog.debug(msg);
                break;
            default:
                GSLog.verbose(msg);
                break;
        }
    }
}
