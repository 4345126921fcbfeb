package unnamed;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;

public class PatchResultListener extends DefaultResultListener {

    public PatchResultListener(Context context) {
        super(context);
    }

    @Override
    public void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        TinkerSettings.getInstance(context).recordIntent(intent);
    }

    @Override
    public void onPatchApplied(File originPatchFile, File saveFile, String baseMd5, String newMd5, Throwable cause, boolean wasSuccess) {
        super.onPatchApplied(originPatchFile, saveFile, baseMd5, newMd5, cause, wasSuccess);
    }

    @Override
    public void onPatchFailed(File originPatchFile, Throwable cause, boolean wasReportSuccess) {
        super.onPatchFailed(originPatchFile, cause, wasReportSuccess);
    }

    @Override
    public void onVerifyResult(File origin, String baseMd5, String newMd5, boolean wasSuccess) {
        super.onVerifyResult(origin, baseMd5, newMd5, wasSuccess);
    }

    @Override
    public void onLoadResult(File originPatchFile, boolean wasSuccess, int cause) {
        super.onLoadResult(originPatchFile, wasSuccess, cause);
    }

    @Override
    public void onLoadFinished(File originPatchFile, boolean wasSuccess, long loadTime, boolean loadError) {
        super.onLoadFinished(originPatchFile, wasSuccess, loadTime, loadError);
        TinkerSettings.getInstance(context).recordResult(loadError);
    }

    @Override
    public void onPatchMerged(File result, File saveFile, String msg, int maxTime, boolean tag) {
        super.onPatchMerged(result, saveFile, msg, maxTime, tag);
    }

    @Override
    public void onPatchInfo(File result, SharePatchInfo info, String md5, boolean secondRequest) {
        super.onPatchInfo(result, info, md5, secondRequest);
    }
}
