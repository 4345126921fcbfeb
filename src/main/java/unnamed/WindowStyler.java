/*
 * Static helpers: one window flag, two broadcasts for the loading bar, and read-only checks of the
 * debuggable flag, the current process and manifest meta-data.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

/**
 * Window styling, the loading bar of the resumed LoadingBarActivity, and checks on the running
 * app.
 */
public class WindowStyler {

    /**
     * From KitKat on the window is laid out under a translucent status bar; the title bars add
     * the status bar height to their top padding to match.
     */
    public static void apply(Window window) {
        // The flag exists from API 19 on; older versions keep the normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Broadcasts to the LoadingBarActivity in front, which shows its loading dialog while it is
     * resumed; any context will do.
     */
    public static void showLoading(Context context) {
        // The intent names no package or component, so any receiver registered for this action
        // gets it; the action must match the one LoadingBarActivity registers.
        context.sendBroadcast(new Intent("com.fenmero.gezi.android.action.LoadingBarShow"));
    }

    public static void hideLoading(Context context) {
        context.sendBroadcast(new Intent("com.fenmero.gezi.android.action.LoadingBarHide"));
    }

    public static boolean isDebuggable(Context context) {
        // Reads the flag of the installed package, so the result follows the build, not a runtime
        // setting.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugEnabled(Context context) {
        return AppSettings.DEBUG;
    }

    /**
     * The main process carries the package name; other processes of the app add a suffix.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null; in that case, or when this pid is not listed,
        // the process counts as not the main one.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    // For example, package a.b matches process a.b but not a.b:push.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    /**
     * Value of an application meta-data entry in the manifest, or null without one.
     */
    public static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns the value in its stored type, such as Integer or Boolean for
            // numeric or true and false values, so callers cast.
            return metaData != null ? metaData.get(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // Can't happen for the app's own package name, but the exception is checked and must
            // be caught.
            return null;
        }
    }
}
