package unnamed;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

public class PatchCrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public PatchCrashHandler() {
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TinkerLogger.verbose("Patch.PatchUncaughtExceptionHandler", "uncaughtException:" + ex.getMessage());
        this.checkFastCrash();
        this.cleanIfXposed(ex);
        this.previousHandler.uncaughtException(thread, ex);
    }

    private void cleanIfXposed(Throwable ex) {
        if(isXposedCrash(ex)) {
            ApplicationLike applicationLike = TinkerManager.getApplicationLike();
            if(applicationLike != null && applicationLike.getApplication() != null && PatchUtils.isEnabled(applicationLike)) {
                boolean isPreVerifyError = ShareTinkerInternals.a()?true:(ex instanceof IllegalAccessError && ex.getMessage().contains("Class ref in pre-verified class resolved to unexpected implementation"));
                if(isPreVerifyError) {
                    TinkerLogger.verbose("Patch.PatchUncaughtExceptionHandler", "have xposed: just clean tinker");
                    ShareTinkerInternals.i(applicationLike.getApplication());
                    PatchUtils.cleanPatch(applicationLike);
                    ShareTinkerInternals.f(applicationLike.getApplication());
                }
            }
        }
    }

    private boolean checkFastCrash() {
        ApplicationLike applicationLike = TinkerManager.getApplicationLike();
        if(applicationLike != null && applicationLike.getApplication() != null && PatchUtils.isEnabled(applicationLike)) {
            if(SystemClock.elapsedRealtime() - applicationLike.getApplicationStartElapsedTime() < 10000L) {
                String currentVersion = PatchUtils.getVersion(applicationLike);
                if(!ShareTinkerInternals.b(currentVersion)) {
                    SharedPreferences preferences = applicationLike.getApplication().getSharedPreferences("tinker_share_config", 4);
                    int fastCrashCount = preferences.getInt(currentVersion, 0);
                    if(fastCrashCount < 1) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt(currentVersion, fastCrashCount + 1).commit();
                        TinkerLogger.verbose("Patch.PatchUncaughtExceptionHandler", "tinker has fast crash %d times", new Object[]{Integer.valueOf(fastCrashCount + 1)});
                    } else {
                        PatchUtils.cleanPatch(applicationLike);
                        TinkerLogger.verbose("Patch.PatchUncaughtExceptionHandler", "tinker has fast crash more than %d, we just clean patch!", new Object[]{Integer.valueOf(fastCrashCount)});
                        return true;
                    }
                }
            }
        }

        return false;
    }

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
