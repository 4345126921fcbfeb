// Stand-in for the Xiaomi push SDK's MiPushClient (no registry serves the SDK; the push service is
// an outside server that can't be had here): registration is kept, nothing is sent, so no
// registration result ever comes back. Messages are handed in to the app's PushMessageReceiver as
// broadcasts (see PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String appId;
    private static String appKey;

    public static void registerPush(Context context, String appId, String appKey) {
        // The SDK registers with the push service using these values. Here they are only kept, and
        // nothing reads them.
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
        Logger.log("registerPush: kept, nothing sent (no push service here)");
    }
}
