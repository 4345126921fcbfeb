/*
 * Bottom sheet offering WeChat chat, WeChat timeline, system share and cancel. The content comes
 * either from a fixed ShareData given at construction or from a finder asked by platform id when a
 * button is tapped. The two WeChat buttons go through registered share platforms and first load
 * the first image url into a bitmap when there is one. The "more" button sends the share text to
 * the system chooser. Every button dismisses the dialog after starting its action.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;
import com.solnotor.gezi.tools.Keystore;

public class ShareDialog extends Dialog {

    /**
     * Null in the finder constructor until the "more" button fills it; once set, later taps of any
     * button reuse it instead of asking the finder.
     */
    private ShareData entity;

    private ShareCallback shareListener;

    private ShareEntityFinder entityFinder;

    private TextView wechatButton;
    private TextView timelineButton;
    private TextView moreButton;
    private TextView cancelButton;

    public ShareDialog(Context context, ShareData entity, ShareCallback shareListener){
        super(context, R.style.ShareDialog);
        registerShareChannels();
        this.entity = entity;
        this.shareListener = shareListener;
    }

    public ShareDialog(Context context, ShareEntityFinder entityFinder, ShareCallback shareListener){
        super(context, R.style.ShareDialog);
        registerShareChannels();
        this.entityFinder = entityFinder;
        this.shareListener = shareListener;
    }

    /**
     * Runs on every construction, so both WeChat platforms are registered again with the shared
     * ShareUtils instance each time a dialog is made, using the app id read from Keystore.
     */
    private void registerShareChannels() {
        String weChatId = Keystore.obtainStoredContent("wechat_app_id");
        ShareUtils.getInstance(GeziApplicationLike.getAppContext()).registerPlatform(
                new WechatShare(GeziApplicationLike.getAppContext(), weChatId));
        ShareUtils.getInstance(GeziApplicationLike.getAppContext()).registerPlatform(
                new WechatTimelineShare(GeziApplicationLike.getAppContext(), weChatId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        getWindow().setGravity(Gravity.BOTTOM);
        getContext().getResources().getDisplayMetrics();
        // Full width with no margin, together with bottom gravity, makes the dialog span the
        // bottom of the screen.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().horizontalMargin = 0;
        setCanceledOnTouchOutside(true);

        wechatButton = (TextView) findViewById(R.id.wechat_share_button);
        timelineButton  = (TextView) findViewById(R.id.timeline_share_button);
        moreButton = (TextView) findViewById(R.id.more_share_button);
        cancelButton = (TextView) findViewById(R.id.cancel_button);

        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWithChannel(ShareUtils.getPlatform(getContext(), WechatShare.class));
                ShareDialog.this.dismiss();
            }
        });
        timelineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWithChannel(ShareUtils.getPlatform(getContext(), WechatTimelineShare.class));
                ShareDialog.this.dismiss();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fall back from the common entity to the per-platform ones
                if (entity == null && entityFinder != null) {
                    // The finder is keyed by int ids: the common entry uses the hash of the string
                    // "common", and the platform entries use ShareUtils.platformId of each
                    // platform class.
                    entity = entityFinder.findEntity("common".hashCode());
                    if (entity == null) {
                        entity = entityFinder.findEntity(ShareUtils.platformId(WechatShare.class));
                    }
                    if (entity == null) {
                        entity = entityFinder.findEntity(ShareUtils.platformId(WechatTimelineShare.class));
                    }
                }

                if (entity != null) {
                    shareEntity(entity);
                } else {
                    GSLog.warn("share entity is null");
                }
                // The dialog is dismissed even when nothing was shared.
                ShareDialog.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDialog.this.dismiss();
            }
        });
    }

    private void shareWithChannel(final SharePlatform platform){

        // Unlike the "more" button, a finder result here is not stored in the entity field, so
        // each channel tap asks again.
        ShareData target = entity;
        if (target == null && entityFinder != null) {
            target = entityFinder.findEntity(platform.getId());
        }
        if (target == null) {
            GSLog.warn("share entity is null");
        } else if(target.bitmapUrls != null && target.bitmapUrls.length > 0 ) {
            // entityCopy is the same object as target, so a loaded bitmap stays set on it for
            // later shares.
            final ShareData entityCopy = target;
            // load the first image before sharing
            GlideImageLoader.getInstance().load(target.bitmapUrls[0], new ImageLoadCallback() {
                @Override
                public void onLoadStart(String url) {
                    GSLog.warn("url:" + url);
                    // The loading indicator shown here is hidden again in both the success and the
                    // failure callback.
                    WindowStyler.showLoading(getContext());
                }

                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    GSLog.warn("url:" + url);
                    WindowStyler.hideLoading(GeziApplicationLike.getAppContext());
                    if (bitmap != null) {
                        entityCopy.bitmaps = new Bitmap[1];
                        entityCopy.bitmaps[0] = bitmap;
                    }
                    // The share proceeds whether or not a bitmap arrived; a null bitmap leaves
                    // bitmaps as they were.
                    platform.share(entityCopy, shareListener);
                }

                @Override
                public void onLoadFailed(String url) {
                    GSLog.warn("url:" + url);
                    WindowStyler.hideLoading(GeziApplicationLike.getAppContext());
                    // A failed load still shares the entity, with its bitmaps unchanged.
                    platform.share(entityCopy, shareListener);
                }
            });
        }else{
            platform.share(target, shareListener);
        }
    }

    private void shareEntity(ShareData entity){
        GSLog.info(entity.toString());
        Intent shareIntent=new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Only the share text goes to the chooser; bitmaps are not attached.
        shareIntent.putExtra(Intent.EXTRA_TEXT, entity.getShareText());
        shareIntent.setType("text/plain");

        getContext().startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    public interface ShareEntityFinder{
        ShareData findEntity(int target);
    }
}
