package unnamed;

import android.util.Log;

/**
 * Logger for tinker
 */
public class PatchLogger implements TinkerLogger.LogHandler {

    private static int logLevel = 0;

    @Override
    public void verbose(String s, String s1, Object... objects) {
        if(logLevel > Log.VERBOSE) {
            return;
        }
    }

    @Override
    public void debug(String s, String s1, Object... objects) {
        if(logLevel > Log.DEBUG) {
            return;
        }
    }

    @Override
    public void info(String s, String s1, Object... objects) {
        if(logLevel > Log.INFO) {
            return;
        }
    }


    @Override
    public void error(String tag, Throwable throwable, String format, Object... objects) {
        String msg;
        if (objects == null) {
            msg = format;
        } else {
            msg = String.format(format, objects);
        }
        if (msg == null) {
            msg = "";
        }

        msg += "  " + Log.getStackTraceString(throwable);
    }
}
