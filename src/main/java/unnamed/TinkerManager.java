/*
 * Static holder for the Tinker setup. It keeps the ApplicationLike that PatchCrashHandler reads
 * and installs that crash handler as the process default at most once. It installs Tinker once
 * with this package's load listener, result listener, patch listener, PatchResultService and
 * UpgradePatch. setApplicationLike must be called before setAutoCleanEnabled, which reads the
 * application from the stored ApplicationLike.
 */
package unnamed;

import com.solnotor.gezi.background.services.patchservice.PatchResultService;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.ApplicationLike;

public class TinkerManager {

    /**
     * Null until setApplicationLike is called; PatchCrashHandler skips its recovery steps while it
     * is null.
     */
    private static ApplicationLike applicationLike;

    private static PatchCrashHandler exceptionHandler;

    private static boolean installed = false;

    public static void setApplicationLike(ApplicationLike appLike) {
        applicationLike = appLike;
    }

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    public static void installUncaughtHandler() {
        // Creating the handler here captures the current default handler as the one it later
        // delegates to.
        if (exceptionHandler == null) {
            exceptionHandler = new PatchCrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        }
    }

    public static void setAutoCleanEnabled(boolean enabled) {
        TinkerSettings.getInstance(applicationLike.getApplication()).setAutoClean(enabled);
    }

    public static void installTinker(ApplicationLike applicationLike) {
        // Repeated calls only log and return. The flag is set after install returns, so an
        // exception from install leaves it false.
        if (installed) {
            TinkerLog.d("Patch.TinkerManager", "install tinker, but has installed, ignore");
            return;
        }

        TinkerInstaller.install(applicationLike,
                new PatchLoadListener(applicationLike.getApplication()),
                new PatchResultListener(applicationLike.getApplication()),
                new PatchReporter(applicationLike.getApplication()),
                PatchResultService.class,
                new UpgradePatch());
        installed = true;
    }

}
