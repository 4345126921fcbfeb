package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class PushSupportChecker {

    /**
     * True for a debuggable build, where request logging and debug output are allowed.
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Lets the window draw under a translucent status bar on API 19 and later; callers add the
     * status bar height to their top margin there.
     */
    public static void apply(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
