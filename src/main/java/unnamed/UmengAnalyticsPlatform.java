/*
 * Forwards analytics to Umeng's MobclickAgent. The constructor configures and starts the agent
 * with an app key and channel, and trackEvent sends events. The lifecycle hooks map onto session
 * or page tracking depending on the tag's type. Page views and log levels are ignored.
 */
package unnamed;

import android.content.Context;

import com.fenmero.lib_core.GSLog;
import com.fenmero.lib_core.analytics.protocols.AnalyticsPlatform;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengAnalyticsPlatform extends AnalyticsPlatform {
    private Context context;
    private MobclickAgent.UMAnalyticsConfig umengConfig;
    private String channel;

    public UmengAnalyticsPlatform(Context context, String apkUmengAppKey, String channel) {
        this.context = context.getApplicationContext();
        this.channel = channel;
        GSLog.debug("umeng", "appKey:" + apkUmengAppKey + ", channel:" + channel);
        umengConfig = new MobclickAgent.UMAnalyticsConfig(context, apkUmengAppKey, channel);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Automatic activity duration tracking is off, so sessions and pages come only from the
        // onStart/onStop and onResume/onPause hooks.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.startWithConfigure(umengConfig);
    }


    @Override
    public void trackEvent(AnalyticsEvent event) {
        if (event != null) {
            // Only non-null fields and a nonzero value go into the parameters; e.g. a click event
            // from EventFactory sends action, category, label and value "1".
            Map<String, String> params = new HashMap<>();
            if (event.action != null) {
                params.put("action", event.action);
            }
            if (event.category != null) {
              params.put("category", event.category);
            }
            if (event.label != null) {
                params.put("label", event.label);
            }
            if (event.value != 0) {
                params.put("value", event.value + "");
            }
            // The channel passed to the constructor serves as the Umeng event id for every event.
            MobclickAgent.onEvent(context, this.channel, params);
        }
    }

    @Override
    public void trackPageView(PageViewEvent event) {
    }

    @Override
    public void setLogLevel(AnaLogLevel logLevel) {

    }

    @Override
    public void onStart(Object tag) {
        // Only a Context tag drives session tracking here and in onStop; other tags are ignored.
        if (tag instanceof Context) {
            GSLog.debug();
            MobclickAgent.onResume((Context) tag);
        }
    }

    @Override
    public void onStop(Object tag) {
        if (tag instanceof Context) {
            GSLog.debug();
            MobclickAgent.onPause((Context) tag);
        }
    }

    @Override
    public void onResume(Object tag) {
        // Only a String page name starts page tracking; onPause ends the page with the same name.
        if (tag instanceof String) {
            GSLog.debug();
            MobclickAgent.onPageStart((String) tag);
        }
    }

    @Override
    public void onPause(Object tag) {
        if (tag instanceof String) {
            GSLog.debug();
            MobclickAgent.onPageEnd((String) tag);
        }
    }

}
