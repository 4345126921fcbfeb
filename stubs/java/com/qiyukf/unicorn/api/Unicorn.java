// Stand-in for the qiyukf (Unicorn) customer-service SDK's Unicorn (no registry serves the SDK; the
// chat service is an outside server that can't be had here), written from its caller
// CustomerServiceHelper: options, image loader and user info are kept and nothing is sent. init
// answers false (not ready), since no service can be reached; so the chat screen never opens.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;

    /**
     * context and appKey are ignored and false is always returned. The SDK's init reports whether
     * it actually started.
     */
    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        Unicorn.options = options;
        Unicorn.imageLoader = imageLoader;
        return false;
    }

    public static void updateOptions(YSFOptions options) {
        Unicorn.options = options;
    }

    public static void setUserInfo(YSFUserInfo userInfo) {
        Unicorn.userInfo = userInfo;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        // no chat service here: init never succeeds, and nothing is opened
    }
}
