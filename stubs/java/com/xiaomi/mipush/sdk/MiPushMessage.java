// Stand-in for the Xiaomi push SDK's MiPushMessage (no registry serves the SDK): a pushed message;
// PushMessageReceiver builds it from the broadcast that hands it in.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    /**
     * Only the content is kept. The SDK's MiPushMessage also carries a message id, title,
     * description and extras.
     */
    private final String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
