/*
 * Delegates to WindowStyler.isDebuggable, so the switch follows the manifest's debuggable flag,
 * not AppSettings.DEBUG.
 */
package unnamed;

import android.content.Context;

/**
 * Click statistics are off in debuggable builds: views are tagged disabled, so their clicks are
 * only logged, never tracked.
 */
public class StatisticSwitch {

    public static boolean isDisabled(Context context) {
        return WindowStyler.isDebuggable(context);
    }
}
