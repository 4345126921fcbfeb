/*
 * Wraps the previously installed default uncaught-exception handler and adds Tinker patch recovery
 * before the crash proceeds. On each uncaught exception it first counts crashes that happen within
 * ten seconds of application start for the current patch version, and it cleans the patch on the
 * second such crash. If the stack then shows an XposedBridge frame and the patch loaded, it kills
 * the other processes, cleans the patch and disables Tinker. It always passes the exception on to
 * the earlier handler. Both checks read the ApplicationLike held by TinkerManager and do nothing
 * while that is null.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

public class PatchCrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public PatchCrashHandler() {
        // Captured at construction, so whichever handler was the default at that moment becomes
        // the one this delegates to.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TinkerLog.v("Patch.PatchUncaughtExceptionHandler", "uncaughtException:" + ex.getMessage());
        this.checkFastCrash();
        this.cleanIfXposed(ex);
        // Runs after both recovery steps, so their preference writes and cleanup happen before
        // normal crash handling continues.
        this.previousHandler.uncaughtException(thread, ex);
    }

    private void cleanIfXposed(Throwable ex) {
        if(isXposedCrash(ex)) {
            ApplicationLike applicationLike = TinkerManager.getApplicationLike();
            if(applicationLike != null && applicationLike.getApplication() != null && TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
                // On ART every crash with an XposedBridge frame qualifies. On Dalvik only an
                // IllegalAccessError with the pre-verified class message does.
                boolean isPreVerifyError = ShareTinkerInternals.isVmArt()?true:(ex instanceof IllegalAccessError && ex.getMessage().contains("Class ref in pre-verified class resolved to unexpected implementation"));
                if(isPreVerifyError) {
                    TinkerLog.v("Patch.PatchUncaughtExceptionHandler", "have xposed: just clean tinker");
                    ShareTinkerInternals.killAllOtherProcess(applicationLike.getApplication());
                    TinkerApplicationHelper.cleanPatch(applicationLike);
                    ShareTinkerInternals.setTinkerDisableWithSharedPreferences(applicationLike.getApplication());
                }
            }
        }
    }

    private boolean checkFastCrash() {
        ApplicationLike applicationLike = TinkerManager.getApplicationLike();
        if(applicationLike != null && applicationLike.getApplication() != null && TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
            // Only crashes within 10000 ms of the recorded application start time count as fast.
            if(SystemClock.elapsedRealtime() - applicationLike.getApplicationStartElapsedTime() < 10000L) {
                String currentVersion = TinkerApplicationHelper.getCurrentVersion(applicationLike);
                if(!ShareTinkerInternals.isNullOrNil(currentVersion)) {
                    // Mode 4 is Context.MODE_MULTI_PROCESS. The count is keyed by the current
                    // patch version string, so a different patch version starts again from zero.
                    SharedPreferences preferences = applicationLike.getApplication().getSharedPreferences("tinker_share_config", 4);
                    int fastCrashCount = preferences.getInt(currentVersion, 0);
                    // Example: the first fast crash reads 0, stores 1 and keeps the patch; the
                    // second reads 1 and cleans the patch. commit writes synchronously, so the
                    // count is saved before handling continues.
                    if(fastCrashCount < 1) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(currentVersion, fastCrashCount + 1).commit();
                        TinkerLog.v("Patch.PatchUncaughtExceptionHandler", "tinker has fast crash %d times", new Object[]{Integer.valueOf(fastCrashCount + 1)});
                    } else {
                        TinkerApplicationHelper.cleanPatch(applicationLike);
                        TinkerLog.v("Patch.PatchUncaughtExceptionHandler", "tinker has fast crash more than %d, we just clean patch!", new Object[]{Integer.valueOf(fastCrashCount)});
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Scans every frame of the given throwable, but not its causes, for a class name containing
     * the XposedBridge class name.
     */
    public static boolean isXposedCrash(Throwable thr) {
        StackTraceElement[] stackTrace = thr.getStackTrace();
        int length = stackTrace.length;

        for(int i = 0; i < length; ++i) {
            StackTraceElement stackTraceElement = stackTrace[i];
            String clazzName = stackTraceElement.getClassName();
            if(clazzName != null) {
                if(clazzName.contains("de.robv.android.xposed.XposedBridge")) {
                    return true;
                }
            }
        }

        return false;
    }
}
