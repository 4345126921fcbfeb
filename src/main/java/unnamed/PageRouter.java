/*
 * Static helpers that build intents for the app's screens and start them, mostly by action strings
 * from ActionNames. Helpers that have no Activity start from the application context and add
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a non-Activity
 * context. The main-screen helpers share one action and pass an inner_action extra, plus tab and
 * reload extras for tab switches. They use CLEAR_TOP with SINGLE_TOP so an existing main screen is
 * brought forward and receives the new intent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.GestureLockUIActivity;

/**
 * Helper for starting the app's pages.
 */
public class PageRouter {

    public static void openWebPage(WebRequest webRequest) {
        // Same as openWebPageWithLoginFlag with PAGE_FROM_LOGIN set to false.
        openWebPageWithLoginFlag(webRequest, false);
    }

    public static void openWebPageWithLoginFlag(WebRequest webRequest, boolean isFromLogin) {
        GSLog.error("Start WebPage:" + webRequest.toString());
        Intent intent = new Intent(ActionNames.actionWebBrowse);
        // The WebRequest object itself is carried under the web-url key.
        intent.putExtra("web-url", webRequest);
        intent.putExtra("PAGE_FROM_LOGIN", isFromLogin);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GeziApplicationLike.getAppContext().startActivity(intent);
    }

    public static void openMainTab(Activity context, int tab) {
        openMainTabWithReload(context, tab, false);
    }

    public static void openMainTabWithReload(Activity context, int tab, boolean reload) {
        GSLog.error("Main tab->" + tab);
        Intent intent = new Intent(ActionNames.actionMain);
        // No NEW_TASK here because the caller is an Activity. CLEAR_TOP with SINGLE_TOP reuses an
        // existing main screen, which gets the tab and reload extras as a new intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("inner_action", ActionNames.ACTION_CHANGE_TAB);
        intent.putExtra("change-tab", tab);
        intent.putExtra("reload", reload);
        context.startActivity(intent);
    }

    public static void openHomeTab(Context context, int tab) {
        openHomeTabWithReload(context, tab, false);
    }

    public static void openHomeTabWithReload(Context context, int tab, boolean reload) {
        Intent intent = new Intent(ActionNames.actionMain);
        // Accepts any Context, so NEW_TASK is added on top of the flags used by
        // openMainTabWithReload.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("inner_action", ActionNames.ACTION_CHANGE_TAB);
        intent.putExtra("change-tab", tab);
        intent.putExtra("reload", reload);
        context.startActivity(intent);
    }

    /**
     * Sends ACTION_LOGIN as inner_action; openHomeToRegister differs only in sending
     * ACTION_REGISTER.
     */
    public static void openHomeToLogin(Context context) {
        Intent intent = new Intent(ActionNames.actionMain);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("inner_action", ActionNames.ACTION_LOGIN);
        context.startActivity(intent);
    }

    public static void openHomeToRegister(Context context) {
        Intent intent = new Intent(ActionNames.actionMain);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("inner_action", ActionNames.ACTION_REGISTER);
        context.startActivity(intent);
    }

    public static void openSettingPage(Activity activity) {
        GSLog.error("Start SettingPage");
        Intent intent = new Intent(ActionNames.actionSetting);
        activity.startActivity(intent);
    }

    public static void openGesturePage(Activity activity, Bundle data) {
        GSLog.error("Start GesturePage:LockMode->" + (data != null ? data.toString() : "null"));
        Intent intent = new Intent(activity, GestureLockUIActivity.class);
        if (data != null) {
            intent.putExtras(data);
        }
        // Defaults to 2 when no bundle is given or the bundle has no LockMode entry.
        int lockMode = 2;
        if (data != null) {
            lockMode = data.getInt("LockMode", 2);
        }
        // Request code 0 is what the calling activity receives in onActivityResult.
        // overridePendingTransition must follow startActivity to affect this transition.
        activity.startActivityForResult(intent, 0);
        // Lock mode 2 opens without a transition animation
        if (lockMode == 2) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void openReferredPage(String url, boolean isFromLogin) {
        GSLog.error("Start SettingPage");
        Intent intent = new Intent(ActionNames.actionBind);
        intent.putExtra("PAGE_FROM_LOGIN", isFromLogin);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // refer is set only for a non-null url, so the bind page may receive no refer extra.
        if (url != null) {
            intent.putExtra("refer", url);
        }
        GeziApplicationLike.getAppContext().startActivity(intent);
    }

    public static void openPasswordManager() {
        GSLog.error("Start Password Manager");
        Intent intent = new Intent(ActionNames.actionPassword);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GeziApplicationLike.getAppContext().startActivity(intent);
    }

    public static void openSmsVerification() {
        GSLog.error("Start Password Manager");
        Intent intent = new Intent(ActionNames.actionPayPassword);
        // The phone number comes from AppPrefs and is null when none was stored.
        intent.putExtra("sms-type", 7);
        intent.putExtra("phone_number", AppPrefs.getPhoneNumber());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GeziApplicationLike.getAppContext().startActivity(intent);
    }

    public static void callCustomerService(Context context) {
        // ACTION_DIAL only opens a dialer with the number filled in, and the user places the call;
        // the chooser lets the user pick which app handles it.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:4000000000"));
        context.startActivity(Intent.createChooser(intent,"联系客服"));
    }
}
