/*
 * Share platform that initializes successfully, exposes no platform instance, and answers every
 * share by reporting code -1 with an empty message.
 */
package unnamed;

/**
 * 空实现的分享平台，分享时直接回调失败。
 */
public class NullPlatform extends SharePlatform {

    @Override public boolean initialize() {
        return true;
    }

    @Override public void share(ShareData entity, ShareCallback callback) {
        if (callback != null) {
            callback.onResult(-1, "");
        }
    }

    @Override public void destroy() {

    }

    @Override public Object getPlatformDefinedInstance() {
        return null;
    }
}
