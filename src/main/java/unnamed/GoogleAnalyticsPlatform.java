/*
 * Sends app events and screen views to Google Analytics through one shared Tracker, tagging each
 * event with the version and the channel as custom dimensions 1 and 2.
 */
package unnamed;

import com.mitato.lib_core.base.BaseApplicationLike;
import com.fenmero.lib_core.GSLog;
import com.fenmero.lib_core.analytics.protocols.AnalyticsPlatform;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsPlatform extends AnalyticsPlatform {
    private final String trackingId;
    private String customDim2;
    private String customDim1;
    private String extra;
    /**
     * Static and created lazily by getTracker, so the first instance's trackingId, channel (used
     * as app name) and userId configure it for every later instance.
     */
    private static Tracker tracker;
    private String userId;

    public GoogleAnalyticsPlatform(String trackingId, String channel, String version, String extra, String userId) {
        this.trackingId = trackingId;
        this.customDim2 = channel;
        this.customDim1 = version;
        this.extra = extra;
        this.userId = userId;

        // Creates the shared tracker right away rather than on the first hit.
        getTracker();
        GoogleAnalytics trackerManager = GoogleAnalytics.getInstance(BaseApplicationLike.getAppContext());
        trackerManager.zza();
    }


    @Override
    public void trackEvent(AnalyticsEvent event) {
        GSLog.debug();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        // Zero is sent as 1, so events built without a value still count once.
        long value = event.value;
        if (value == 0) {
            value = 1;
        }

        getTracker().send(builder.setCategory(event.category)
                .setAction(event.action)
                .setLabel(event.label)
                .setValue(value)
                .setCustomDimension(1, customDim1)
                .setCustomDimension(2, customDim2)
                .build());
    }

    @Override
    public void trackPageView(PageViewEvent event) {
        GSLog.debug();
        Tracker tracker = getTracker();
        // The screen name is set on the shared tracker and stays for later hits until the next
        // page view.
        tracker.setScreenName(event.pageName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void setLogLevel(AnaLogLevel level) {
        GoogleAnalytics.getInstance(BaseApplicationLike.getAppContext())
                .getLogger().setLogLevel(level.value);
    }

    private Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics trackerManager = GoogleAnalytics.getInstance(BaseApplicationLike.getAppContext());
            // Queued hits are dispatched every 20 seconds and activities are tracked as screens
            // automatically. The user id is attached only when one was given.
            trackerManager.setLocalDispatchPeriod(20);
            tracker = trackerManager.newTracker(trackingId);
            tracker.enableAutoActivityTracking(true);
            tracker.setAppName(customDim2);
            if (userId != null) {
                tracker.set("&uid", userId);
            }
        }
        return tracker;
    }
}
