/*
 * Activity with no UI of its own that hands the intent it was started or re-delivered with to
 * ShareUtils and then finishes at once. For a non-null intent, forEachPlatform is given a filter
 * that returns true only for a platform whose validate accepts the intent and whose
 * handleCallbackIntent reports it handled.
 */
package com.android.socialcomm.platforms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.ShareUtils;
import unnamed.SharePlatform;

public class CallbackActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        finish();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            ShareUtils.getInstance(this).forEachPlatform(new ShareUtils.PlatformFilter() {
                @Override
                public boolean accept(SharePlatform platform) {
                    if (platform.validate(intent)) {
                        if (platform.handleCallbackIntent(intent)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

}
