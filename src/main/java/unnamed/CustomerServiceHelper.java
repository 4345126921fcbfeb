/*
 * Sets up and opens the Unicorn customer-service chat. init hands Unicorn the app key from
 * Keystore, the options from buildOptions, and an image loader. That loader decodes "resid." URIs
 * as drawable resources, sends other http URIs to GlideImageLoader, and otherwise falls back to
 * the anonymous drawable. openServiceChat and isReady initialize lazily through ensureInitialized,
 * and refreshOptions pushes rebuilt options and user info.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;
import com.solnotor.gezi.tools.Keystore;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

public class CustomerServiceHelper
{
    /**
     * Holds the last Unicorn.init result; while false, ensureInitialized calls init again.
     */
    private static boolean initialized = false;

    public static boolean init()
    {
        final Resources resources = GeziApplicationLike.getAppContext().getResources();
        initialized = Unicorn.init(GeziApplicationLike.getAppContext(),
                Keystore.obtainStoredContent("qiyu_app_key"), buildOptions(),
                new UnicornImageLoader()
                {
                    @Override
                    public Bitmap loadImageSync(String uri, int width, int height)
                    {
                        Bitmap bitmap = null;
                        if (uri.contains("resid")) {
                            int resId = Integer.parseInt(uri.substring(uri.indexOf("resid.") + 6, uri.length()));
                            bitmap = BitmapFactory.decodeResource(resources, resId);
                        } else if (uri.startsWith("http")){
                            // Blocking load, since loadImageSync must return the bitmap itself.
                            bitmap = GlideImageLoader.getInstance().loadBitmap(uri, width, height);
                        } else {
                            bitmap = BitmapFactory.decodeResource(resources, R.drawable.anonymous);
                        }

                        return bitmap;
                    }

                    @Override
                    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener)
                    {
                        // Null input returns without calling the listener at all.
                        if (uri == null || listener == null) return;

                        Bitmap bitmap = null;
                        if (uri.contains("resid")) {
                            int resId = Integer.parseInt(uri.substring(uri.indexOf("resid.") + 6, uri.length()));
                            bitmap = BitmapFactory.decodeResource(resources, resId);
                            // A resource that fails to decode reports onLoadFailed with null.
                            if (bitmap != null) {
                                listener.onLoadComplete(bitmap);
                            } else {
                                listener.onLoadFailed(null);
                            }
                        } else if (uri.startsWith("http")){
                            // Glide results arrive later through this callback and are forwarded
                            // to the listener; the start event is ignored.
                            GlideImageLoader.getInstance().load(uri, width, height, new ImageLoadCallback() {
                                @Override
                                public void onLoadStart(String imageUrl) {

                                }

                                @Override
                                public void onLoadComplete(String imageUrl, Bitmap bitmap) {
                                    listener.onLoadComplete(bitmap);
                                }

                                @Override
                                public void onLoadFailed(String imageUrl) {
                                    listener.onLoadFailed(null);
                                }
                            });
                        } else {
                            bitmap = BitmapFactory.decodeResource(resources, R.drawable.anonymous);
                            listener.onLoadComplete(bitmap);
                        }
                    }
                });
        return initialized;
    }

    public static YSFOptions buildOptions()
    {
        Context appContext = GeziApplicationLike.getAppContext();
        YSFOptions ysfOptions = new YSFOptions();
        ysfOptions.statusBarNotificationConfig = new StatusBarNotificationConfig();
        ysfOptions.savePowerConfig = new SavePowerConfig();
        ysfOptions.uiCustomization = new UICustomization();
        ysfOptions.uiCustomization.titleBarStyle = 1;
        // Background and title fields take resource ids, while text and link colours are resolved
        // to colour ints through ColorResolver.
        ysfOptions.uiCustomization.buttonBackgroundColorList = R.color.color_4;
        ysfOptions.uiCustomization.textMsgColorLeft = ColorResolver.getColor(appContext, R.color.t_color_9);
        ysfOptions.uiCustomization.textMsgColorRight = ColorResolver.getColor(appContext, R.color.t_color_9);
        ysfOptions.uiCustomization.tipsTextColor = ColorResolver.getColor(appContext, R.color.t_color_7);
        ysfOptions.uiCustomization.titleBackgroundResId = R.color.color_2;

        ysfOptions.uiCustomization.hyperLinkColorLeft = ColorResolver.getColor(appContext, R.color.color_3);
        ysfOptions.uiCustomization.hyperLinkColorRight = ColorResolver.getColor(appContext, R.color.color_3);

        ysfOptions.uiCustomization.msgItemBackgroundLeft = R.drawable.ic_bubble_service;
        ysfOptions.uiCustomization.msgItemBackgroundRight = R.drawable.ic_bubble_customer;

        // 头像
        ysfOptions.uiCustomization.leftAvatar = "http://resid." + R.drawable.ic_service_avatar;
        // A stored avatar URI is used as is; otherwise the anonymous drawable goes through the
        // resid path of the image loader.
        ysfOptions.uiCustomization.rightAvatar = AppPrefs.getAvatar() == null ? "http://resid." + R.drawable.anonymous : AppPrefs.getAvatar();

        return ysfOptions;
    }

    public static void updateUserInfo()
    {
        YSFUserInfo userInfo = new YSFUserInfo();
        // The customer name is preferred over the phone number; with neither, an empty YSFUserInfo
        // is still set.
        String userId = AppPrefs.getCustomerName();
        if (userId == null) {
            userId = AppPrefs.getPhoneNumber();
        }
        if (userId != null) {
            userInfo.userId = userId;
        }
        Unicorn.setUserInfo(userInfo);
    }

    public static void refreshOptions()
    {
        // Options are rebuilt first so the current avatar is picked up, then the user id is sent.
        Unicorn.updateOptions(buildOptions());
        updateUserInfo();
    }

    public static boolean openServiceChat(Context context, String pageTitle, String title)
    {
        // The consult source is built either way, but the chat opens only when initialization
        // succeeded, which the result reports.
        boolean ready = ensureInitialized();
        ConsultSource source = new ConsultSource(AppConfig.getBaseUrl(), title, null);
        if (ready) {
            Unicorn.openServiceActivity(context, pageTitle, source);
        }
        return ready;
    }

    public static boolean isReady()
    {
        return ensureInitialized();
    }

    private static boolean ensureInitialized()
    {
        if (!initialized) initialized = init();
        return initialized;
    }
}
