/*
 * Drives the web page's share bridge under Robolectric and checks what the page and the system
 * receive. open() routes to a web page and picks up its WebView and the JavaScript interface the
 * page would call. Tests call that interface with URL-encoded JSON arrays built by list(). tap()
 * presses a button on the share dialog, and shared() unwraps the send intent from the chooser the
 * app starts. The browse page hears results as evaluated JavaScript, while the home page's bridge
 * hears them as a loaded javascript: URL.
 */
package com.solnotor.gezi.ui.activities.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.socialcomm.platforms.CallbackActivity;
import com.solnotor.gezi.AppTest;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.NativeCommonBridge;
import unnamed.PageRouter;
import unnamed.ShareDialog;

/** Jobs 48-50: a page shares through the share dialog or straight to WeChat, and WeChat's result comes back. */
public class WebShareTest extends AppTest {
    /**
     * Shared as text, this entry gives the title followed by the link alone (see the last
     * assertion of the second test), so the type 0 text does not appear when a type 1 link is
     * present.
     */
    static final String WECHAT = "{platform:'wechat',shareTitle:'基金速递',shareContents:[{type:0,content:['每日精选']},"
            + "{type:1,content:['https://www.app.example/fund']}]}";
    /**
     * Has no link, so its shared text is the title, a newline, then the type 0 content:
     * "示例基金\n稳健之选".
     */
    static final String COMMON = "{platform:'common',shareTitle:'示例基金',shareContents:[{type:0,content:['稳健之选']}]}";

    /**
     * Set by open(); calling open() again mid-test replaces all three with the new page's objects.
     */
    WebBrowseActivity page;
    WebView web;
    WebBrowseActivity.JsBridge js;

    void open() {
        PageRouter.openWebPage(new WebRequest("邀请好友", SERVER + "/invite/invite"));
        page = next();
        // Takes child 0 of the container, so the WebView must be the container's first child.
        web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        js = (WebBrowseActivity.JsBridge) shadowOf(web).getJavascriptInterface("nativeCommon");
    }

    /**
     * Wraps the entries in a JSON array and URL-encodes it, which is the form the bridges decode;
     * list(COMMON) encodes "[{platform:'common',...}]".
     */
    static String list(String... entries) throws Exception {
        return URLEncoder.encode("[" + String.join(",", entries) + "]", "UTF-8");
    }

    /** Taps a button of the share dialog now showing. */
    static void tap(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requiring the dialog to still be showing keeps a dismissed, stale dialog from being
        // clicked.
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        dialog.findViewById(button).performClick();
        // Runs the work the click posted to the main looper before the caller asserts.
        idle();
    }

    Intent shared() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser only wraps the request; EXTRA_INTENT holds the actual send intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void pageSharesThroughDialog() throws Exception {
        open();
        // share data that does not decode or parse is ignored
        js.setupShareContent("%zz");
        // "[{" decodes fine but is not valid JSON, which covers the parse failure separately from
        // the decode failure.
        js.share("", "[{");
        js.share();
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        ViewGroup nav = page.findViewById(R.id.nav_layout);
        js.setupShareContent(list(WECHAT, COMMON));
        idle();
        // The last child of the nav bar is the share button. It does not share directly: it asks
        // the page to call nativeCommon.share(). Robolectric runs no JavaScript, so the test makes
        // that call itself.
        nav.getChildAt(nav.getChildCount() - 1).performClick();
        assertEquals("javascript:nativeCommon.share()", shadowOf(web).getLastLoadedUrl());
        js.share();
        idle();
        // no WeChat on this phone: the opensdk refuses the request and the page hears of the failure
        tap(R.id.wechat_share_button);
        assertEquals("sharedBack(false);", shadowOf(web).getLastEvaluatedJavascript());

        js.share();
        idle();
        tap(R.id.more_share_button);
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("示例基金\n稳健之选", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageSharesStraightToWeChatWithItsImage() throws Exception {
        open();
        // no image: shared with the app's icon, and the page hears of the failure (no WeChat on this phone)
        js.share("wechat_timeline", list(WECHAT));
        idle();
        assertEquals("sharedBack(false);", shadowOf(web).getLastEvaluatedJavascript());
        // A fresh page has no evaluated JavaScript yet, so the await below waits for this share's
        // own result.
        open();
        // Inserts a type 2 image entry pointing at the test server before the type 0 text. The
        // empty first argument brings up no dialog, and the result arrives without a tap.
        js.share("", list(WECHAT.replace("type:0,", "type:2,content:['" + SERVER + "/static/share/fund.png']},{type:0,")));
        // The image is fetched from the server before the share proceeds, so the result arrives
        // later and is polled for.
        await("the share's image", () -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertEquals("sharedBack(false);", shadowOf(web).getLastEvaluatedJavascript());

        // The "common" argument overrides the data's 'wechat' platform and brings up the dialog.
        js.share("common", list(WECHAT));
        idle();
        tap(R.id.more_share_button);
        assertEquals("基金速递\nhttps://www.app.example/fund", shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homePageShares() throws Exception {
        PageRouter.openHomeTab(app, 0);
        Activity main = next();
        web = main.findViewById(R.id.web_view);
        // The home page exposes a different bridge type under the same interface name.
        NativeCommonBridge home = (NativeCommonBridge) shadowOf(web).getJavascriptInterface("nativeCommon");
        // data that does not decode or parse is ignored
        home.share("", "%zz");
        home.share("", "[{");
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        home.share("wechat", list(COMMON));
        idle();
        // This bridge reports through loadUrl with a javascript: URL rather than
        // evaluateJavascript.
        assertEquals("javascript:sharedBack(false)", shadowOf(web).getLastLoadedUrl());
        home.share("", list(COMMON));
        idle();
        tap(R.id.timeline_share_button);
        assertEquals("javascript:sharedBack(false)", shadowOf(web).getLastLoadedUrl());
        home.share("common", list(WECHAT));
        idle();
        tap(R.id.more_share_button);
        assertEquals("基金速递\nhttps://www.app.example/fund", shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void weChatResultComesBackThroughItsEntry() throws Exception {
        open();
        js.setupShareContent(list(WECHAT));
        js.share();
        idle();
        tap(R.id.wechat_share_button);
        assertEquals("sharedBack(false);", shadowOf(web).getLastEvaluatedJavascript());
        // WeChat answers as it does: an explicit intent to <package>.wxapi.WXEntryActivity, built by the opensdk
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "wx_transaction:0";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        assertTrue(MMessageActV2.send(app, args));
        Intent result = shadowOf(app).getNextStartedActivity();
        // Resolving the explicit intent finds an alias: its name is the WXEntryActivity path, and
        // targetActivity is the class that handles it.
        ActivityInfo entry = app.getPackageManager().resolveActivity(result, 0).activityInfo;
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", entry.name);
        assertEquals(CallbackActivity.class.getName(), entry.targetActivity);
        // It must be exported, or another app could not start it.
        assertTrue(entry.exported);
        ActivityController<CallbackActivity> callback = Robolectric.buildActivity(CallbackActivity.class, result).setup();
        // the request never left (no WeChat), so no share waits for this answer: it is dropped
        assertTrue(callback.get().isFinishing());
        // The last evaluated script is still the earlier failure, so the dropped answer triggers
        // no second callback.
        assertEquals("sharedBack(false);", shadowOf(web).getLastEvaluatedJavascript());
    }
}
