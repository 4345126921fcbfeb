/*
 * Tinker patch reporter that keeps all default reporting and also writes two things into
 * TinkerSettings. It records the intent that starts the patch service, and it records a result
 * after each patch attempt. Every other override only calls the superclass.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;

public class PatchResultListener extends DefaultPatchReporter {

    public PatchResultListener(Context context) {
        super(context);
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
        super.onPatchServiceStart(intent);
        // Records the intent after the default handling, through the TinkerSettings instance for
        // the inherited context.
        TinkerSettings.getInstance(context).recordIntent(intent);
    }

    @Override
    public void onPatchDexOptFail(File originPatchFile, File saveFile, String baseMd5, String newMd5, Throwable cause) {
        super.onPatchDexOptFail(originPatchFile, saveFile, baseMd5, newMd5, cause);
    }

    @Override
    public void onPatchException(File originPatchFile, Throwable cause) {
        super.onPatchException(originPatchFile, cause);
    }

    @Override
    public void onPatchInfoCorrupted(File origin, String baseMd5, String newMd5) {
        super.onPatchInfoCorrupted(origin, baseMd5, newMd5);
    }

    @Override
    public void onPatchPackageCheckFail(File originPatchFile, int cause) {
        super.onPatchPackageCheckFail(originPatchFile, cause);
    }

    @Override
    public void onPatchResult(File originPatchFile, boolean wasSuccess, long loadTime) {
        super.onPatchResult(originPatchFile, wasSuccess, loadTime);
        // Runs after the default reporting for every patch result, whether or not the attempt
        // succeeded.
        TinkerSettings.getInstance(context).recordResult(true);
    }

    @Override
    public void onPatchTypeExtractFail(File result, File saveFile, String msg, int maxTime) {
        super.onPatchTypeExtractFail(result, saveFile, msg, maxTime);
    }

    @Override
    public void onPatchVersionCheckFail(File result, SharePatchInfo info, String md5) {
        super.onPatchVersionCheckFail(result, info, md5);
    }
}
