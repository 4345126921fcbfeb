/*
 * Handles the result of a Tinker patch install. Every non-null result first ends the separate
 * patch process. On success it deletes the downloaded patch file, and when checkIfNeedKill says so
 * it kills the app process: at once if no activity is resumed, or else on the next screen-off,
 * with a toast shown in the meantime. A failure only shows a toast, and toasts reach only
 * logged-in users whose phone number PatchManager whitelists.
 */
package com.solnotor.gezi.background.services.patchservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

import unnamed.ActivityMonitor;
import unnamed.AppPrefs;
import unnamed.PatchManager;
import unnamed.ToastUtil;

/**
 * we can use this service to handle the result of patch
 */
public class PatchResultService extends DefaultTinkerResultService {

    /**
     * Registers a one-shot screen-off receiver in its constructor. The holder is not kept
     * anywhere; the registration alone keeps the receiver until it unregisters itself.
     */
    static class ScreenOffReceiverHolder {

        interface RestartCallback {
            void onScreenOff();
        }

        ScreenOffReceiverHolder(Context context, final RestartCallback callback) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);


            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent becomes "", so it never matches the screen-off action.
                    String action = (intent == null ? "" : intent.getAction());
                    TinkerLog.i(TAG, "ScreenReceiver action [%s] ", action);
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        // Unregistering before the callback makes the receiver act on the first
                        // screen-off only.
                        context.unregisterReceiver(this);
                        if (callback != null) {
                            callback.onScreenOff();
                        }
                    }
                }
            };

            // Screen-off broadcasts reach only receivers registered at runtime, not ones declared
            // in the manifest, so the registration has to happen here.
            context.registerReceiver(receiver, filter);
        }
    }

    private static final String TAG = "Patch.TinkerResult";

    @Override
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            TinkerLog.e(TAG, "PatchResultService received null result!!!!");
            return;
        }
        TinkerLog.i(TAG, "PatchResultService receive result: %s", result.toString());

        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        if (result.isSuccess) {

            //it is a new patch, so we should delete the raw file
            File rawFile = new File(result.rawPatchFilePath);
            if (rawFile.exists()) {
                TinkerLog.i(TAG, "save delete raw patch file");
                SharePatchFileUtil.safeDeleteFile(rawFile);
            }
            if (checkIfNeedKill(result)) {
                // With no resumed activity the user sees nothing, so the process is killed
                // immediately.
                if (!ActivityMonitor.getInstance().hasResumedActivities()) {
                    TinkerLog.i(TAG, "it is in background, just restart process");
                    restartProcess();
                } else {
                    //we can wait for the screen to turn off, and then kill process
                    TinkerLog.i(TAG, "tinker wait screen to restart process");
                    new ScreenOffReceiverHolder(getApplicationContext(), new ScreenOffReceiverHolder.RestartCallback() {
                        @Override
                        public void onScreenOff() {
                            restartProcess();
                        }
                    });
                    showToast("有新的补丁安装成功,重启应用即可使补丁生效~~");
                }
            } else {
                TinkerLog.i(TAG, "I have already install the newly patch version!");
            }
        } else {
            showToast("有新的补丁安装失败,请与开发人员联系~~");
        }
    }

    /**
     * Kills only the current process; nothing here starts it again.
     */
    private void restartProcess() {
        TinkerLog.i(TAG, "app is background now, i can kill quietly");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void showToast(final String text) {
        if (AppPrefs.isLoggedIn() &&
                PatchManager.isWhitelisted(AppPrefs.getPhoneNumber())) {
            // The toast must run on the main thread, so it is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToastSafely(text);
                }
            });
        }
    }
}
