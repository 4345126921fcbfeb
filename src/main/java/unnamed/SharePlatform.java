/*
 * Base type for share targets: subclasses supply setup, teardown, sharing and access to their own
 * platform object, while the optional checks default to false. getId yields the same key
 * ShareUtils registers the platform under.
 */
package unnamed;

import android.content.Intent;

/**
 * <p>分享平台</p>
 */
public abstract class SharePlatform {

    /**
     * 初始化平台。
     * @return
     */
    public abstract boolean initialize();

    /**
     * 销毁平台。
     */
    public abstract void destroy();

    /**
     * 不带回调的分享。
     */
    public void share(ShareData entity) {
        // Shares with no callback, so the result is not reported.
        share(entity, null);
    }

    public abstract void share(ShareData entity, ShareCallback callback);


    public abstract <T> T getPlatformDefinedInstance();


    public boolean isPlatformAppInstalled(){
        return false;
    }

    /**
     * 校验回调Intent
     * @param intent
     * @return
     */
    public boolean validate(Intent intent) {
        return false;
    }

    /**
     * 处理回调
     *
     * @param intent
     */
    public boolean handleCallbackIntent(Intent intent) {
        return false;
    }

    public int getId(){
        return ShareUtils.platformId(this.getClass());
    }


}
