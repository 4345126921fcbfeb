/*
 * Keeps a small record in its own preferences: the path, MD5 and try count of the patch in flight.
 * recordIntent writes the record, recordResult clears it and flush applies it again. None of them
 * does anything unless setAutoClean(true) was called first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;

/**
 * Remembers the patch the patch service is applying until it reports a result. A patch still
 * remembered when the app has loaded again (the service process died first) is applied again by
 * flush, at most MAX_TRIES times for the same file; then the record is cleaned.
 */
public class TinkerSettings {
    private static final int MAX_TRIES = 3;
    private static final String KEY_PATH = "path";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_TRIES = "tries";

    /**
     * Built from the application context when there is one, so the singleton holds no activity.
     */
    private static TinkerSettings instance;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Off by default; while it is false, all three record methods return without touching the
     * preferences.
     */
    private boolean autoClean = false;

    private TinkerSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("tinker_settings", Context.MODE_PRIVATE);
    }

    public static synchronized TinkerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new TinkerSettings(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setAutoClean(boolean enabled) {
        autoClean = enabled;
    }

    /**
     * Called when the patch service starts with the patch in the intent.
     */
    public void recordIntent(Intent intent) {
        String path = intent == null ? null : TinkerPatchService.getPatchPathExtra(intent);
        if (!autoClean || path == null) {
            return;
        }
        // The MD5 tells a new patch at the same path apart from the one being retried; a different
        // file starts the count again at 1.
        String md5 = SharePatchFileUtil.getMD5(new File(path));
        // With MAX_TRIES 3, starts for the same file store tries 1, 2 and 3; the fourth start
        // computes 4 and clears the record instead, so a fifth start counts from 1 again.
        int tries = md5 != null && md5.equals(prefs.getString(KEY_MD5, null)) ? prefs.getInt(KEY_TRIES, 0) + 1 : 1;
        if (tries > MAX_TRIES) {
            clean();
            return;
        }
        // commit writes synchronously, so the record is on disk before the patch service process
        // can die.
        prefs.edit().putString(KEY_PATH, path).putString(KEY_MD5, md5).putInt(KEY_TRIES, tries).commit();
    }

    /**
     * Called when the patch service reports; an upgrade patch has then been handled either way.
     */
    public void recordResult(boolean upgradePatch) {
        // Only an upgrade patch clears the record; any other result leaves it in place.
        if (autoClean && upgradePatch) {
            clean();
        }
    }

    /**
     * Applies a patch still remembered, from the main process while no patch service runs.
     */
    public void flush() {
        String path = prefs.getString(KEY_PATH, null);
        // Only the main process applies the patch, and never while the service is running, since
        // that patch is then still being handled.
        if (!autoClean || path == null || !ShareTinkerInternals.isInMainProcess(context)
                || TinkerServiceInternals.isTinkerPatchServiceRunning(context)) {
            return;
        }
        if (new File(path).exists()) {
            // Starting the service again leads to recordIntent, which raises the try count.
            TinkerInstaller.onReceiveUpgradePatch(context, path);
        } else {
            // A patch file that no longer exists can't be applied, so its record is dropped.
            clean();
        }
    }

    private void clean() {
        prefs.edit().clear().commit();
    }
}
