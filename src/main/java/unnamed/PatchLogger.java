/*
 * Implements Tinker's log interface with a static level threshold. Each level method returns early
 * when logLevel is above the matching android.util.Log priority. printErrStackTrace builds a
 * message from the format, its arguments and the throwable's stack trace.
 */
package unnamed;

import android.util.Log;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Logger for tinker
 */
public class PatchLogger implements TinkerLog.TinkerLogImp {

    /**
     * At 0 no early return fires, since every Log priority constant is above zero.
     */
    private static int logLevel = 0;

    @Override
    public void v(String tag, String format, Object... params) {
        if(logLevel > Log.VERBOSE) {
            return;
        }
    }

    @Override
    public void d(String tag, String format, Object... params) {
        if(logLevel > Log.DEBUG) {
            return;
        }
    }

    @Override
    public void i(String tag, String format, Object... params) {
        if(logLevel > Log.INFO) {
            return;
        }
    }

    @Override
    public void w(String tag, String format, Object... params) {
        if(logLevel > Log.WARN) {
            return;
        }
    }

    @Override
    public void e(String tag, String format, Object... params) {
        if(logLevel > Log.ERROR) {
            return;
        }
    }


    @Override
    public void printErrStackTrace(String tag, Throwable throwable, String format, Object... objects) {
        String msg;
        // With null arguments the format is used as is. A null format then becomes an empty string
        // before the two spaces and the stack trace are appended.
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
