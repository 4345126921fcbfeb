/*
 * Shares through the WeChat SDK to a conversation. The API object is created lazily in getApi;
 * share turns a ShareData into a media message, sends it under a fresh transaction id and keeps
 * the callback under that id. A reply Intent is checked by validate and handed by
 * handleCallbackIntent to the API with this object as handler, whose onResp finds the stored
 * callback by transaction, reports a mapped result and removes it. Subclasses change the target
 * through getScene and the id format through getTransactionId.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fenmero.lib_core.GSLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>微信分享平台</p>
 */
public class WechatShare extends SharePlatform implements IWXAPIEventHandler {

    private final String APP_ID;

    private Context mContext;
    private IWXAPI mSharedWXApi;
    /**
     * Callbacks awaiting a reply, keyed by transaction id; an entry is removed only when onResp
     * finds a non-null callback for it.
     */
    private Map<String, ShareCallback> mCachedShareCallbacks;
    /**
     * Counter behind transaction ids; it only grows for the life of this instance, so ids are
     * unique per instance.
     */
    private int mCachedCallbackIncrementKey = 0;

    public WechatShare(Context context, String appId) {
        super();
        this.APP_ID = appId;
        GSLog.debug("app_id", APP_ID);
        this.mContext = context;
        this.mCachedShareCallbacks = new HashMap<>();
    }

    @Override public boolean initialize() {
        return getApi().registerApp(APP_ID);
    }

    @Override
    public void destroy() {
        getApi().unregisterApp();
    }

    private IWXAPI getApi() {
        // Locks on this, the same lock share holds, so concurrent callers get one API object.
        synchronized (this) {
            if (mSharedWXApi == null) {
                mSharedWXApi = WXAPIFactory.createWXAPI(mContext, APP_ID);
            }
        }
        return mSharedWXApi;
    }

    @Override
    public IWXAPI getPlatformDefinedInstance() {
        return getApi();
    }

    @Override
    public boolean isPlatformAppInstalled() {
        return getApi().isWXAppInstalled();
    }


    @Override
    public void share(ShareData entity, ShareCallback callback) {
        int type;
        // The lock keeps the counter increment in getTransactionId and the map update together for
        // concurrent shares.
        synchronized (this) {
            String uniqueTransaction = getTransactionId();

            type = entity.getType();
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = entity.title;
            msg.description = entity.description;

            WXMediaMessage.IMediaObject mediaObject = null;
            // 设置缩略图，像素较多时缩放为100*100
            if (entity.bitmaps != null) {
                Bitmap thumb = entity.bitmaps[0];
                do {
                    if (thumb == null) {
                        break;
                    }
                    int widthTimesHeight = thumb.getWidth() * thumb.getHeight();
                    // Thumbnails of 10922 pixels or more are scaled to 100x100: 200x200 is 40000
                    // and gets scaled, while 100x100 is 10000 and is used as is.
                    if (widthTimesHeight >= 10922) {
                        msg.setThumbImage(
                                Bitmap.createScaledBitmap(entity.bitmaps[0], 100, 100, true));
                    } else {
                        msg.setThumbImage(thumb);
                    }
                } while (false);
            }
            switch (type) {
                case 4:
                    // Type 4 only arises with a non-empty bitmaps array; a null first bitmap
                    // leaves mediaObject null.
                    Bitmap image = entity.bitmaps[0];
                    if (image != null) {
                        mediaObject = new WXImageObject(image);
                    }
                    break;
                case 8:
                    String[] pathArray = entity.bitmapUrls;
                    if (pathArray != null && pathArray.length > 0) {
                        WXImageObject imageObject = new WXImageObject();
                        imageObject.imagePath = pathArray[0];
                        mediaObject = imageObject;
                    }
                    break;
                case 1:
                    WXWebpageObject webObject = new WXWebpageObject();
                    webObject.webpageUrl = entity.link;
                    mediaObject = webObject;
                    break;
                // Type 0 and the undecided 2 both send the description as text.
                case 0:
                default:
                    WXTextObject textObject = new WXTextObject();
                    textObject.text = entity.description;
                    mediaObject = textObject;
                    break;
            }
            msg.mediaObject = mediaObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = uniqueTransaction;
            req.message = msg;
            req.scene = getScene();
            // A failed send reports -1 at once and stores nothing; a successful one stores the
            // callback even when it is null, which validate still counts as a known transaction.
            if (!getApi().sendReq(req)) {
                if (callback != null) {
                    callback.onResult(-1, "error");
                }
            } else {
                mCachedShareCallbacks.put(uniqueTransaction, callback);
            }
        }
    }

    protected int getScene() {
        return SendMessageToWX.Req.WXSceneSession;
    }

    protected String getTransactionId() {
        // Ids run wx_transaction:0, wx_transaction:1, and so on.
        return "wx_transaction:" + (mCachedCallbackIncrementKey++);
    }

    @Override
    public boolean validate(Intent intent) {

        boolean intentValid = false;

        if (intent.hasExtra("wx_token_key")) {
            GSLog.warn("intentExtra:" + intent.getExtras().toString());
            String token = intent.getStringExtra("wx_token_key");
            String uniqueTransaction = intent.getStringExtra("_wxapi_baseresp_transaction");
            // Valid only when the token extra has the expected value and the transaction is one
            // this instance sent and still holds.
            intentValid =
                    token != null && token.equals("com.tencent.mm.openapi.token")
                            && uniqueTransaction != null && mCachedShareCallbacks.containsKey(
                            uniqueTransaction);
        }

        return intentValid;
    }

    @Override
    public boolean handleCallbackIntent(Intent intent) {
        return getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        GSLog.warn("request");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp == null || baseResp.transaction == null) {
            return;
        }
        ShareCallback callback = mCachedShareCallbacks.get(baseResp.transaction);
        // A null callback stored for this transaction is neither invoked nor removed.
        if (callback != null) {
            callback.onResult(errCodeToReturnCode(baseResp.errCode), baseResp.errStr);
            mCachedShareCallbacks.remove(baseResp.transaction);
        }
    }

    private int errCodeToReturnCode(int errCode) {
        int result;
        // Maps success to 0, user cancel to -2 and every other code to -1, the same code reported
        // when sending fails.
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = 0;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = -2;
                break;
            default:
                result = -1;
        }
        return result;
    }
}
