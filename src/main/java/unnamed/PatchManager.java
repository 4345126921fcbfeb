/*
 * Background service whose task polls a remote patch configuration and downloads a matching Tinker
 * patch. PatchUpdater.onStart schedules a check 30 s later, but only in non-debuggable builds on a
 * non-empty channel that is not the excluded one. The check runs on its own thread: it fetches
 * JSON, picks the entry for this APK's tinker ID with the largest absolute timestamp, and may post
 * a download back to the handler. That needs the patch's md5 to differ from the loaded version and
 * any pending config, pass shouldApply, and not be recorded as downloaded. After download the
 * file's md5 is compared before TinkerInstaller receives it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.api.entity.PatchConfigurationResult;
import com.solnotor.gezi.api.entity.PatchConfigurationResult.PatchConfiguration;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;

public class PatchManager extends BaseService {

    /**
     * 内测用户白名单
     */
    private static final String[] whitelistPhones = {
            "13000000001",
            "13000000002",
            "13000000003",
            "13000000004",
            "13000000005",
            "13000000006",
            "13000000007",
            "13000000008",
            "13000000009",
            "13000000010",
            "13000000011",
            "13000000012",
            "13000000013",
            "13000000014",
            "13000000015",
            "13000000016",
            "13000000017",
            "13000000018",
            "13000000019",
    };

    /**
     * Exact string match against the list; a null phone never matches because equals on a non-null
     * item returns false.
     */
    public static boolean isWhitelisted(String phone) {
        for (String item : whitelistPhones) {
            if (item.equals(phone)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Class<? extends ServiceTask> getServiceClass() {
        // Tells BaseService which ServiceTask subclass runs this service's work.
        return PatchUpdater.class;
    }

    @Override
    public void onMessage(Message msg) {

    }

    public static class PatchUpdater extends ServiceTask {
        private static final String LOG_TAG = "Tinker.PatchManager";

        /**
         * Bound to the looper of the thread that creates the task; the checker thread posts
         * patchRunnable here, so downloads start on that thread.
         */
        private Handler handler = new Handler();
        private Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                TinkerLog.i(LOG_TAG, "check runnable run");
                ConfigChecker checker = new ConfigChecker();
                // The network fetch and JSON parsing run on a new thread named patch_thread, off
                // the handler's thread.
                new Thread(checker, "patch_thread").start();
            }
        };

        private Runnable patchRunnable = new Runnable() {
            @Override
            public void run() {
                TinkerLog.i(LOG_TAG, "patch runnable run");
                if (currentConfig != null) {
                    downloadPatch(currentConfig);
                }
            }
        };

        /**
         * Set on the checker thread and read by patchRunnable on the handler thread; it also stops
         * a second post for an md5 already chosen.
         */
        private PatchConfiguration currentConfig;

        @Override
        public void onStart() {
            String channelName = ChannelHelper.getInstance().getChannel();
            TinkerLog.i(LOG_TAG, "current channel name is " + channelName);

            // The excluded channel is compared ignoring case; an empty or null channel also skips
            // the check entirely.
            if (!WindowStyler.isDebuggable(GeziApplicationLike.getAppContext()) && !TextUtils.isEmpty(channelName) && !channelName.equalsIgnoreCase("google")) {
                handler.postDelayed(checkRunnable, 30000);
            }
        }

        @Override
        public void onTaskMessage(Message msg) {

        }

        class ConfigChecker implements Runnable {
            @Override
            public void run() {
                // The cache query parameter carries the current time in milliseconds, so each
                // request uses a distinct address.
                String url = "https://static.example/client_patches/configuration.json?cache=" + String.valueOf(System.currentTimeMillis());
                PatchConfigurationResult configuration = fetchConfig(url);
                // A failed fetch, a missing list or an empty list ends the check with no state
                // change.
                if (configuration == null || configuration.patchConfigurations == null || configuration.patchConfigurations.size() == 0) {
                    return;
                }
                String tinkerId = ShareTinkerInternals.getManifestTinkerID(GeziApplicationLike.getAppContext());
                if (TextUtils.isEmpty(tinkerId)) {
                    TinkerLog.i(LOG_TAG, "tinker is is empty, " + tinkerId);
                    return;
                }
                TinkerLog.i(LOG_TAG, "tinkerId is " + tinkerId);
                String currentVersion = TinkerApplicationHelper.getCurrentVersion(GeziApplicationLike.getApplicationLike());
                TinkerLog.i(LOG_TAG, "currentVersion is " + currentVersion);

                PatchConfiguration config = null;
                for (PatchConfiguration item : configuration.patchConfigurations) {
                    if (tinkerId.equals(item.versionToPatch)) {
                        // Among entries whose versionToPatch equals this tinker ID, keeps the one
                        // with the largest absolute timestamp; on a tie the earlier entry stays.
                        // Example: timestamps 5, -9 and 7 select -9.
                        if (config == null || Math.abs(item.timestamp) > Math.abs(config.timestamp)) {
                            config = item;
                        }
                    }
                }
                TinkerLog.i(LOG_TAG, "configuration is " + (config != null ? config.toString() : "null"));

                // 如果配置存在，且不存在当前的补丁，则下载补丁
                if (config != null && !config.md5.equals(currentVersion)) {
                    if (currentConfig == null || !currentConfig.md5.equals(config.md5)) {
                        if (shouldApply(config)) {
                            // 判断是否已经下载过该补丁
                            currentConfig = config;
                            String lastDownloadedVersion = AppPrefs.getGlobalPrefs().getString("last_downloaded_patch_file_version", null);
                            TinkerLog.i(LOG_TAG, "lastDownloadedVersion is " + lastDownloadedVersion);

                            // The stored version is written only after a successful md5 check in
                            // the download listener, so a mismatched download leaves it unset and
                            // does not block a later attempt.
                            if (!config.md5.equals(lastDownloadedVersion)) {
                                // 交给handler执行下载
                                handler.post(patchRunnable);
                            }
                        }
                    }
                }
            }
        }

        private PatchConfigurationResult fetchConfig(String urlStr) {
            TinkerLog.i(LOG_TAG, "get patch config from " + urlStr);
            try {
                URL url = new URL(urlStr);
                // Any exception from building the URL, reading or parsing is caught below and
                // reported as null.
                String body = StreamUtils.readUrl(url, Charset.defaultCharset());

                PatchConfigurationResult result = new GsonBuilder().create().fromJson(body, PatchConfigurationResult.class);

                TinkerLog.i(LOG_TAG, result.toString());

                return result;
            } catch (Exception e) {
                TinkerLog.v(LOG_TAG, "getPatchConfig", e);
                return null;
            }
        }

        private boolean shouldApply(PatchConfiguration config) {
            boolean apply = false;

            // Non-debug entries apply when forced or when PatchGate allows the download. Debug
            // entries apply only for a logged-in user whose stored phone number is in the
            // whitelist.
            if (!config.debug) {
                TinkerLog.i(LOG_TAG, "");
                apply = config.isForced() || PatchGate.allowsDownload(GeziApplicationLike.getAppContext());
            } else {
                // 否则仅已登录的白名单用户可使用补丁
                if (AppPrefs.isLoggedIn() && isWhitelisted(AppPrefs.getPhoneNumber())) {
                    apply = true;
                }
            }

            return apply;
        }

        private void downloadPatch(final PatchConfiguration config) {
            File patchDir = StorageHelper.getCacheDir(GeziApplicationLike.getAppContext(), "patch");
            // Always the same file name in the patch cache directory, so each download replaces
            // the previous file.
            final File patchFile = new File(patchDir, "gezi-patch.7heaven");

            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onStart(DownloadInfo info) {

                }

                @Override
                public void onResume(DownloadInfo info, long bytesExisted) {

                }

                @Override
                public void onLengthGot(DownloadInfo info, long fileLength) {
                    // Verification and install run from onLengthGot. A missing file only logs and
                    // returns, recording nothing.
                    if (!patchFile.exists()) {
                        TinkerLog.i(LOG_TAG, "patch file does not exist");
                        return;
                    }
                    String md5 = SharePatchFileUtil.getMD5(patchFile);
                    TinkerLog.i(LOG_TAG, "patch file md5 is " + md5 + ", configuration MD5 is " + config.md5);
                    // Only a matching md5 records the version and hands the file to
                    // TinkerInstaller; a mismatch deletes the file.
                    if (!md5.equals(config.md5)) {
                        TinkerLog.d(LOG_TAG, "download has finished, but md5-checking fail");
                        SharePatchFileUtil.safeDeleteFile(patchFile);
                    } else {
                        AppPrefs.getGlobalPrefs().edit().putString("last_downloaded_patch_file_version", md5).apply();
                        TinkerInstaller.onReceiveUpgradePatch(GeziApplicationLike.getAppContext(), patchFile.getAbsolutePath());
                    }
                }

                @Override
                public void onProgress(DownloadInfo info, float progress) {

                }

                @Override
                public void onError(Throwable e) {

                }
            };

            // The timestamp query parameter makes each download request address distinct.
            String patchCdnUrl = config.patchUrl + "?cache=" + String.valueOf(System.currentTimeMillis());
            TinkerLog.i(LOG_TAG, "download patch file from " + patchCdnUrl);
            downloadFile(patchCdnUrl, patchFile, downloadListener);
        }

        private void downloadFile(String url, File file, DownloadListener downloadListener) {
            TinkerLog.i(LOG_TAG, "download from " + url);
            // DownloadManager receives the URL plus a FileDownloadTask built from the same URL,
            // the target file and the listener.
            DownloadManager.getInstance().enqueue(url, new FileDownloadTask(url, file, downloadListener));
        }
    }
}
