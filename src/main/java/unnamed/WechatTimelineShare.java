/*
 * WeChat share aimed at the timeline scene, with ids such as timeline_wx_transaction:0; being its
 * own class, it gets its own registry id.
 */
package unnamed;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 分享到微信朋友圈。
 */
public class WechatTimelineShare extends WechatShare {
    public WechatTimelineShare(Context context, String appId) {
        super(context, appId);
    }

    @Override public int getScene() {
        return SendMessageToWX.Req.WXSceneTimeline;
    }

    @Override
    protected String getTransactionId() {
        return "timeline_" + super.getTransactionId();
    }
}
