/*
 * Tinker load reporter that keeps the default reporting and adds two behaviours. When the patch
 * listener rejects a received patch with result -3, it retries the same file after a minute. After
 * every load result, it flushes TinkerSettings once the message queue goes idle. The remaining
 * overrides only call the superclass.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

public class PatchLoadListener extends DefaultLoadReporter {

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates this listener.
     */
    private Handler handler = new Handler();

    public PatchLoadListener(Context context) {
        super(context);
    }

    @Override
    public void onLoadPatchListenerReceiveFail(final File file, int result) {
        super.onLoadPatchListenerReceiveFail(file, result);
        // Only -3 schedules a retry; every other code gets just the default reporting.
        switch (result) {
            case -3:
                // Retries after 60 * 1000 = 60000 ms with the same absolute path, using the
                // context field inherited from the default reporter.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TinkerInstaller.onReceiveUpgradePatch(context, file.getAbsolutePath());
                    }
                }, 60 * 1000);
                break;
            default:
        }
    }

    @Override
    public void onLoadResult(File file, int myPid, long elapsed) {
        super.onLoadResult(file, myPid, elapsed);
        Looper looper = Looper.getMainLooper();
        // Looper.myQueue is static and returns the queue of the thread running this callback. The
        // flush waits until that queue is idle, and returning false removes the idle handler after
        // one run.
        looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                TinkerSettings.getInstance(context).flush();
                return false;
            }
        });
    }

    @Override
    public void onLoadException(Throwable e, int type) {
        super.onLoadException(e, type);
    }

    @Override
    public void onLoadFileMd5Mismatch(File originPatchFile, int result) {
        super.onLoadFileMd5Mismatch(originPatchFile, result);
    }

    @Override
    public void onLoadFileNotFound(File patchFile, int type, boolean isIncremental) {
        super.onLoadFileNotFound(patchFile, type, isIncremental);
    }

    @Override
    public void onLoadPackageCheckFail(File originPatchFile, int result) {
        super.onLoadPackageCheckFail(originPatchFile, result);
    }

    @Override
    public void onLoadPatchInfoCorrupted(String newPatchFileMd5, String baseMd5, File patchFile) {
        super.onLoadPatchInfoCorrupted(newPatchFileMd5, baseMd5, patchFile);
    }

    @Override
    public void onLoadPatchVersionChanged(String newPatchFileMd5, String baseMd5, File patchFile, String finalMd5) {
        super.onLoadPatchVersionChanged(newPatchFileMd5, baseMd5, patchFile, finalMd5);
    }
}
