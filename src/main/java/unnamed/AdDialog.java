/*
 * Shows a full-screen promotion image as a dialog, at most a configured number of times per
 * calendar day. tryShow resets the daily count when the last recorded show fell on another day,
 * then calls showOrUpdate. showOrUpdate keeps one static dialog: it builds and shows a new one
 * when none is visible, or swaps the ad of the visible one. Only a fresh show counts toward the
 * limit, stores the timestamp and sends a "pop" analytics event. Tapping the image opens the ad's
 * URL when it is non-blank; tapping the image or the close button dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdDialog extends Dialog {

    /**
     * The most recent dialog, kept across calls so that a visible one is updated rather than
     * stacked.
     */
    private static AdDialog instance;

    private ImageView imageView;
    private ImageView closeButton;

    private PromotionItem ad;
    private View.OnClickListener clickListener;

    private AdDialog(Context context, PromotionItem ad, View.OnClickListener listener) {
        super(context, R.style.Theme_Transparent);
        this.ad = ad;
        GSLog.debug("img", this.ad.img);
        GSLog.debug("url", this.ad.url);
        this.clickListener = listener;

        instance = this;
    }

    public static boolean showOrUpdate(Context context, PromotionItem ad, View.OnClickListener listener) {
        boolean first = true;
        // A dismissed dialog is replaced, not reshown, so the new ad's image is loaded in a fresh
        // onCreate.
        if (instance == null || (instance != null && !instance.isShowing())) {
            instance = new AdDialog(context, ad, listener);
            instance.show();
        } else if (instance.isShowing()) {
            // While the dialog is visible only the ad field changes, and false tells the caller
            // this was not a new show.
            instance.ad = ad;
            first = false;
        } else {
            instance.ad = ad;
            instance.show();
        }
        return first;
    }

    public static void tryShow(Context context, PromotionItem ad, View.OnClickListener listener) {
        GSLog.verbose("trying !!!!!!!!");
        long lastActiveTimestamp = AppPrefs.getLastActiveTimestamp();

        Calendar lastCalendar = new GregorianCalendar();
        lastCalendar.setTimeInMillis(lastActiveTimestamp);
        Calendar curr = new GregorianCalendar();
        // Compares the day, month and year of the last show with today; e.g. a last show on the
        // 3rd and a current date of the 4th resets the count to 0.
        if (lastCalendar.get(Calendar.DATE) != curr.get(Calendar.DATE)
                || (lastCalendar.get(Calendar.MONTH) != curr.get(Calendar.MONTH))
                || (lastCalendar.get(Calendar.YEAR) != curr.get(Calendar.YEAR))) {
            GSLog.verbose(lastCalendar.toString() + ":" + curr.toString());
            GSLog.verbose("lastCalendar not equal");
            AppPrefs.setCurrentActivityPopCount(0);
        }

        // With a max of 3 and a count of 2 the ad shows and the count becomes 3, after which later
        // calls do nothing until the day changes. Ads with hasGold are never shown from here.
        if (AppPrefs.getCurrentActivityPopCount() < AppPrefs.getMaxActivityPopCount()
                && ad != null && !ad.hasGold) {
            GSLog.verbose("show");
            boolean first = AdDialog.showOrUpdate(context, ad, listener);
            if (first) {
                AppPrefs.setCurrentActivityPopCount(AppPrefs.getCurrentActivityPopCount() + 1);
                AppPrefs.setLastActiveTimestamp(curr.getTimeInMillis());
                AnalyticsEvent event = new AnalyticsEvent();
                event.category = "action";
                event.action = "pop";
                event.label = "img";
                event.value = 1L;
                Analytics.track(event);
            }
        }
    }

    @Override
    public void show() {
        // Ads with hasGold open as a web page instead, and the dialog window itself is not shown.
        if (ad != null && ad.hasGold) {
            WebRequest webRequest = new WebRequest();
            webRequest.title = ad.title;
            webRequest.url = AppConfig.getBaseUrl() + ad.url;
            PageRouter.openWebPage(webRequest);
        } else {
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        WindowStyler.apply(getWindow());
        imageView = (ImageView) findViewById(R.id.bg_image);
        // The image URL and the click URL are both relative to AppConfig.getBaseUrl().
        GlideImageLoader.getInstance().display(imageView, AppConfig.getBaseUrl() + ad.img);
        GSLog.debug("image", "loading");
        GSLog.debug("image:", AppConfig.getBaseUrl() + ad.img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ad.url != null && ad.url.trim().length() > 0) {
                    WebRequest webRequest = new WebRequest();
                    webRequest.title = ad.title;
                    webRequest.url = AppConfig.getBaseUrl() + ad.url;
                    PageRouter.openWebPage(webRequest);
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
        closeButton = (ImageView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
