package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import java.io.File;

public class PatchLoadListener extends DefaultLoadListener {

    private Handler handler = new Handler();

    public PatchLoadListener(Context context) {
        super(context);
    }

    @Override
    public void onPatchResult(final File file, int result, boolean cost) {
        super.onPatchResult(file, result, cost);
        switch (result) {
            case -3:
                if (cost) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PatchInstaller.applyPatch(context, file.getAbsolutePath());
                        }
                    }, 60 * 1000);
                }
                break;
            default:
        }
    }

    @Override
    public void onPatchLoaded(File file, int myPid, long elapsed) {
        super.onPatchLoaded(file, myPid, elapsed);
        Looper looper = Looper.getMainLooper();
        looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                TinkerSettings.getInstance(context).flush();
                return false;
            }
        });
    }

    @Override
    public void onException(Throwable e, int type) {
        super.onException(e, type);
    }

    @Override
    public void onPatchChecked(File originPatchFile, int result) {
        super.onPatchChecked(originPatchFile, result);
    }

    @Override
    public void onPatchInstalled(File patchFile, int type, boolean isIncremental) {
        super.onPatchInstalled(patchFile, type, isIncremental);
    }

    @Override
    public void onPatchVerified(File originPatchFile, int result) {
        super.onPatchVerified(originPatchFile, result);
    }

    @Override
    public void onPatchCopied(String newPatchFileMd5, String baseMd5, File patchFile) {
        super.onPatchCopied(newPatchFileMd5, baseMd5, patchFile);
    }

    @Override
    public void onPatchCopiedWithMd5(String newPatchFileMd5, String baseMd5, File patchFile, String finalMd5) {
        super.onPatchCopiedWithMd5(newPatchFileMd5, baseMd5, patchFile, finalMd5);
    }
}
