/*
 * Tests WebBrowseActivity and the home tab's web page together with their nativeCommon bridges.
 * Robolectric's WebView does not fetch pages, so load() does it over HTTP. It uses the WebView's
 * user agent, its extra headers and the CookieManager's cookies, records the URL in the shadow
 * history and passes the page title to the chrome client. Calls a page's script would make are
 * made by calling the bridge methods directly. go() instead asks the WebViewClient whether it
 * takes over a URL. Each intent the app starts is taken off the shadow application's queue, one at
 * a time, by started().
 */
package com.solnotor.gezi.ui.activities.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solnotor.gezi.AppTest;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.FundSearchActivity;
import com.solnotor.gezi.ui.activities.setting.AboutActivity;
import com.solnotor.gezi.ui.fragments.LoginFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ActionNames;
import unnamed.AppPrefs;
import unnamed.NativeCommonBridge;
import unnamed.PageRouter;

/** Jobs 37-47: a web page the app opens, and each call its page makes to the nativeCommon bridge. */
public class WebPageTest extends AppTest {
    /**
     * Set by open(); each test opens its own page.
     */
    WebBrowseActivity page;
    WebView web;
    WebBrowseActivity.JsBridge js;
    /**
     * The last URL pushed to the shadow history, so reloading the same URL does not add a second
     * entry.
     */
    String shown;

    /** Opens the page the way the app's screens do (PageRouter.openWebPage). */
    void open(String title, String path, int returnTab, int scene) {
        // returnTab and scene travel in the WebRequest; the tests pass -1 where no tab or scene
        // applies.
        WebRequest request = new WebRequest(title, SERVER + path);
        request.returnTab = returnTab;
        request.scene = scene;
        PageRouter.openWebPage(request);
        page = next();
        // The WebView is the first child of the container.
        web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        // The object the page was given under the name "nativeCommon", so tests call the same
        // methods a script would.
        js = (WebBrowseActivity.JsBridge) shadowOf(web).getJavascriptInterface("nativeCommon");
    }

    /** What the WebView does with the URL the app loaded: fetches it with the app's headers and cookies, reports its title. */
    String load() throws Exception {
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        // Plain HTTP with the same identity the WebView would present, so the server answers as it
        // would to the page.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", web.getSettings().getUserAgentString());
        if (shadow.getLastAdditionalHttpHeaders() != null) {
            for (Map.Entry<String, String> header : shadow.getLastAdditionalHttpHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Cookies are read from the CookieManager for this URL, so a login made in the app shows
        // up as a signed-in page.
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            // InputStream.transferTo needs Java 9 or later.
            in.transferTo(body);
        }
        String html = body.toString("UTF-8");
        if (!url.equals(shown)) {
            shadow.pushEntryToHistory(shown = url);
        }
        // The greedy group takes everything up to the last "</title>" on a line. find() is not
        // checked, so a page without a title makes group(1) throw and fails the test.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
        title.find();
        shadow.getWebChromeClient().onReceivedTitle(web, title.group(1));
        idle();
        return html;
    }

    /** The page navigates to url (a tapped link, location.href): whether the app's WebViewClient takes it over. */
    boolean go(final String url) {
        // Builds a main-frame GET request made with a user gesture. true means the app handled the
        // URL itself and the WebView must not load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    String title() {
        return ((TextView) page.findViewById(R.id.web_title)).getText().toString();
    }

    Intent started() {
        // Removes the intent from the queue, so two calls return two different starts; returns
        // null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The user comes back to the page from the screen it opened. */
    void comeBack() {
        // Pause then resume go through the instrumentation, so the page's onResume runs the
        // callback or reload it saved when leaving.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
    }

    static String route(String json) throws Exception {
        // nativeRoute receives its JSON URL-encoded, as a page would pass it.
        return URLEncoder.encode(json, "UTF-8");
    }

    @Test
    public void opensPageWithHeadersTitleHistoryAndBack() throws Exception {
        register("13800000000", "abc123");
        open("我的银行卡", "/account/safecard", 0, 0);
        assertEquals("我的银行卡", title());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The version, version code and channel headers are sent with every page load.
        assertEquals("1.5.1", headers.get("ver"));
        assertEquals("10159", headers.get("Version-Code"));
        assertEquals("gs_debug", headers.get("channel"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" com.example.finance.android/1.5.1"));
        // A visitor who is not logged in gets a page whose link calls the bridge's login dialog.
        assertTrue(load().contains("javascript:nativeCommon.popupLoginDialog()"));
        assertEquals("安全卡", title());
        js.popupLoginDialog();
        idle();
        LoginFragment login = (LoginFragment) page.getFragmentManager().findFragmentByTag("login");
        ((TextView) login.getDialog().findViewById(R.id.et_phone_number)).setText("13800000000");
        ((TextView) login.getDialog().findViewById(R.id.enter_password)).setText("abc123");
        login.getDialog().findViewById(R.id.btn_login).performClick();
        // After the login the page reloads exactly once.
        await("the page's reload", () -> shadowOf(web).getReloadInvocations() == 1);
        // the login's cookie reached the page: the stand-in shows the signed-in page
        assertTrue(load().contains("gezi://safecard?refer=safecard"));
        // A title that is only the page's URL is ignored, and the title bar keeps the page's real
        // title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, SERVER + "/account/safecard");
        assertEquals("安全卡", title());

        assertFalse(go(SERVER + "/question"));
        web.loadUrl(SERVER + "/question"); // the WebView follows the link itself
        load();
        assertEquals("常见问题", title());
        // With the safe-card page and the question page in the history, the first Back goes back
        // inside the WebView. The second leaves for the main screen's tab 0, which was given as
        // returnTab.
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        Intent main = started();
        assertEquals(ActionNames.actionMain, main.getAction());
        assertEquals(0, main.getIntExtra("change-tab", -1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void skipReplacesBackAndMissingUrlIsRefused() {
        AppPrefs.setNewUser(true);
        open("安全卡", "/account/safecard", -1, -1);
        ViewGroup nav = page.findViewById(R.id.nav_layout);
        // With the new-user flag set, the last nav child is the skip button; the one before it is
        // hidden.
        View skip = nav.getChildAt(nav.getChildCount() - 1);
        assertEquals("跳过", ((TextView) skip).getText());
        assertEquals(View.INVISIBLE, nav.getChildAt(nav.getChildCount() - 2).getVisibility());
        // Skipping clears the new-user flag and opens home tab 0 even though returnTab is -1.
        skip.performClick();
        assertFalse(AppPrefs.isNewUser());
        assertEquals(0, started().getIntExtra("change-tab", -1));
        assertTrue(page.isFinishing());

        // An intent without a WebRequest gives the page no URL, and it refuses with a toast.
        app.startActivity(new Intent(ActionNames.actionWebBrowse).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        next();
        assertEquals("错误的网址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchtabOpensMainTab() {
        open("", "/question", -1, 0);
        // Both arguments arrive as strings; "true" asks the main screen to reload.
        js.switchtab("1", "true");
        Intent main = started();
        assertEquals(1, main.getIntExtra("change-tab", -1));
        assertTrue(main.getBooleanExtra("reload", false));
        assertTrue(page.isFinishing());

        open("", "/question", -1, 0);
        // The URL form takes the tab from the query; reload defaults to false when absent.
        assertTrue(go("gezi://switchtab?tab=2"));
        main = started();
        assertEquals(2, main.getIntExtra("change-tab", -1));
        assertFalse(main.getBooleanExtra("reload", true));
        // a tab that is no number: thrown back into the page's script, not taken by URL
        assertFalse(go("gezi://switchtab?tab=assets"));
        // a method the bridge does not offer to pages is not called
        assertFalse(go("gezi://toString"));
        // Called directly with a non-number tab, switchtab throws NumberFormatException instead of
        // returning.
        try {
            js.switchtab("assets");
            throw new AssertionError("no exception");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void opensNativeScreenAndCallsPageBack() throws Exception {
        register("13800000000", "abc123");
        login("13800000000", "abc123");
        open("安全卡", "/account/safecard", -1, 0);
        assertTrue(go(load().replaceAll("(?s).*href=\"(gezi://safecard[^\"]*)\".*", "$1")));
        Intent bind = started();
        assertEquals(ActionNames.actionBind, bind.getAction());
        assertEquals("safecard", bind.getStringExtra("refer"));
        comeBack();
        // The link had no callback, so coming back reloads the page's own URL.
        assertEquals(SERVER + "/account/safecard", shadowOf(web).getLastLoadedUrl());

        // The third argument names a script function; coming back loads it as
        // javascript:onPayPassword('').
        js.openIntent("paypassword", "", "onPayPassword");
        Intent sms = started();
        assertEquals(ActionNames.actionPayPassword, sms.getAction());
        assertEquals("13800000000", sms.getStringExtra("phone_number"));
        comeBack();
        assertEquals("javascript:onPayPassword('')", shadowOf(web).getLastLoadedUrl());

        assertTrue(go("gezi://openIntent?action=password&callbackMethod=reload()"));
        assertEquals(ActionNames.actionPassword, started().getAction());
        comeBack();
        assertEquals("javascript:reload()", shadowOf(web).getLastLoadedUrl());

        // The two-argument form takes the callback second and sends no "refer" extra.
        assertTrue(js.openIntent("safecard", "bound()"));
        assertNull(started().getStringExtra("refer"));
        comeBack();
        assertEquals("javascript:bound()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void launchesIntentUriThenLoadsFallback() throws Exception {
        // FutureTask returns the bridge's answer at once, while WebView work is posted to the UI
        // thread. That is why the history is not yet cleared until idle().
        open("", "/question", -1, 0);
        // called as the page's script calls it, from the WebView's own thread: the WebView is left to the UI thread
        FutureTask<Boolean> script = new FutureTask<>(() -> js.openIntent("intent://scan/#Intent;scheme=zxing;component=com.example.scan/.Scan;end",
                SERVER + "/invite/invite"));
        new Thread(script).start();
        assertTrue(script.get());
        Intent scan = started();
        assertEquals(Uri.parse("zxing://scan/"), scan.getData());
        assertNull(scan.getComponent());
        assertTrue(scan.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, scan.getFlags());
        assertFalse(shadowOf(web).wasClearHistoryCalled());
        idle();
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertEquals(SERVER + "/invite/invite", shadowOf(web).getLastLoadedUrl());
        // A market: URL is refused and starts nothing.
        assertFalse(js.openIntent("market://details?id=x", SERVER + "/question"));
        assertNull(started());
    }

    @Test
    public void utilitiesTitleBarAndNavButtons() throws Exception {
        open("", "/question", -1, 0);
        // The URL is wrapped in a chooser titled "打开连接" instead of being opened in the page.
        assertTrue(js.openUrl("https://www.app.example/protocol.html"));
        Intent chooser = started();
        assertEquals("打开连接", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Uri.parse("https://www.app.example/protocol.html"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        assertTrue(js.clearHistory());
        idle();
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        JSONObject info = new JSONObject(js.getClientInfo());
        assertEquals(app.getPackageName(), info.getString("packageName"));
        assertEquals("gs_debug", info.getString("channel"));
        assertEquals("android", info.getString("osType"));
        assertEquals("1.5.1", info.getString("version"));
        assertFalse(js.redirection(SERVER));

        // The colour comes as a long in ARGB form; 0x80 is the alpha, about half opaque.
        js.setNavigationBarBackgroundColor(0x80FF6600L);
        idle();
        assertEquals(0x80FF6600, ((ColorDrawable) page.findViewById(R.id.title_layout).getBackground()).getColor());

        ViewGroup nav = page.findViewById(R.id.nav_layout);
        int bare = nav.getChildCount();
        // Three buttons are requested: a search icon, a text button "完成", and the icon "star",
        // which adds nothing, so the bar grows by 2.
        js.addNavBarButton("search", "search", "openSearch()");
        js.addNavBarButton("done", "", "finishForm()", "完成");
        js.addNavBarButton("odd", "star", "x()");
        idle();
        assertEquals(bare + 2, nav.getChildCount());
        // A nav button's tap loads its callback as a javascript: URL in the page.
        nav.getChildAt(bare).performClick();
        assertEquals("javascript:openSearch()", shadowOf(web).getLastLoadedUrl());
        assertEquals("完成", ((TextView) nav.getChildAt(bare + 1)).getText());
        js.removeNavBarButton("search");
        idle();
        assertEquals(bare + 1, nav.getChildCount());
        // Navigating to another page is left to the WebView, and the buttons the last page added
        // are removed.
        assertFalse(go(SERVER + "/jifen/index"));
        assertEquals(bare, nav.getChildCount());
    }

    @Test
    public void closeReturnsToTab() {
        open("", "/question", 1, 0);
        js.close();
        assertEquals(1, started().getIntExtra("change-tab", -1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void nativeRouteTakesFirstHandlerElseErrorPage() throws Exception {
        open("", "/question", -1, 0);
        // The JSON uses single-quoted, unquoted-key syntax. The parameters become extras on the
        // started intent, such as "from" = "page".
        assertTrue(js.nativeRoute(route("{schemeURL:'licaigezi://dl/about',parameters:{from:'page'}}")));
        Intent about = started();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("page", about.getStringExtra("from"));
        assertTrue(js.nativeRoute(route("{schemeURL:'licaigezi://dl/search'}")));
        assertEquals(FundSearchActivity.class.getName(), started().getComponent().getClassName());
        // For the main deep link, tab and reload arrive as strings and are read as 2 and false.
        assertTrue(js.nativeRoute(route("{schemeURL:'licaigezi://main',parameters:{tab:'2',reload:'false'}}")));
        Intent main = started();
        assertEquals(2, main.getIntExtra("change-tab", -1));
        assertFalse(main.getBooleanExtra("reload", true));
        // An empty tab falls back to tab 0.
        assertTrue(js.nativeRoute(route("{schemeURL:'licaigezi://main',parameters:{tab:''}}")));
        assertEquals(0, started().getIntExtra("change-tab", -1));
        // An http(s) schemeURL opens as a web page instead of a native screen.
        assertTrue(js.nativeRoute(route("{schemeURL:'" + SERVER + "/invite/invite'}")));
        assertEquals(SERVER + "/invite/invite", ((WebRequest) started().getParcelableExtra("web-url")).url);
        // When no app handles licairice, nativeRoute returns false and opens onerrorURL, resolved
        // against SERVER.
        assertFalse(js.nativeRoute(route("{schemeURL:'licairice://trade/buy',onerrorURL:'/question'}")));
        assertEquals(SERVER + "/question", ((WebRequest) started().getParcelableExtra("web-url")).url);
        ComponentName rice = new ComponentName("com.example.rice", "com.example.rice.Trade");
        // Registering an activity with a VIEW filter for the licairice scheme makes the same link
        // resolvable, so it is started and true is returned.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(rice);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("licairice");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(rice, filter);
        assertTrue(js.nativeRoute(route("{schemeURL:'licairice://trade/buy',onerrorURL:'/question'}")));
        assertEquals(Uri.parse("licairice://trade/buy"), started().getData());
        // bad JSON: refused, and no error page
        assertFalse(js.nativeRoute(route("{schemeURL:")));
        assertNull(started());
        // a URL without a host, or with host dl and no path: the other handlers still look, then the error page opens
        assertTrue(js.nativeRoute(route("{schemeURL:'licairice://dl',onerrorURL:'/question'}")));
        assertEquals(Uri.parse("licairice://dl"), started().getData());
        assertFalse(js.nativeRoute(route("{schemeURL:'about',onerrorURL:'/question'}")));
        assertEquals(SERVER + "/question", ((WebRequest) started().getParcelableExtra("web-url")).url);

        // The signup deep link of type register opens the login fragment with "Status" 1.
        assertTrue(js.nativeRoute(route("{schemeURL:'licaigezi://dl/signup',parameters:{type:'register'}}")));
        idle();
        LoginFragment login = (LoginFragment) page.getFragmentManager().findFragmentByTag("login");
        assertEquals(1, login.getArguments().getInt("Status"));
    }

    @Test
    public void telLinkOpensDialer() {
        open("", "/question", -1, 0);
        // A tel: link opens the dialer with the number and does not call it.
        assertTrue(go("tel:4000000000"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }

    @Test
    public void homePageBridge() throws Exception {
        // The home tab has its own WebView and bridge class, NativeCommonBridge, reached through
        // R.id.web_view.
        PageRouter.openHomeTab(app, 0);
        Activity main = next();
        web = main.findViewById(R.id.web_view);
        NativeCommonBridge home = (NativeCommonBridge) shadowOf(web).getJavascriptInterface("nativeCommon");
        assertEquals(SERVER + "/general/wx_index_plus", shadowOf(web).getLastLoadedUrl());

        home.setNavigationBarBackgroundColor(0x80FFFFFFL);
        idle();
        assertEquals(0x80FFFFFF, ((ColorDrawable) main.findViewById(R.id.whole_title_layout).getBackground()).getColor());
        // The search box's alpha follows the bar's: 95 plus the 0x80 alpha, which is 95 + 128 =
        // 223.
        assertEquals(95 + 0x80, main.findViewById(R.id.title_search_layout).getBackground().getAlpha());
        assertEquals(main.getResources().getColor(R.color.t_color_6), ((TextView) main.findViewById(R.id.title_search_hint)).getCurrentTextColor());
        // The height given to the page equals the title layout's laid-out height, which must be
        // above 0.
        assertEquals(main.findViewById(R.id.whole_title_layout).getHeight(), home.getNavigationBarHeight());
        assertTrue(home.getNavigationBarHeight() > 0);

        assertTrue(home.openUrl("https://www.app.example/rights.html"));
        assertEquals("打开连接", started().getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("android", new JSONObject(home.getClientInfo()).getString("osType"));
        assertTrue(go("gezi://safecard?refer=safecard&callbackMethod=bound()"));
        assertEquals(ActionNames.actionBind, started().getAction());

        assertTrue(home.nativeRoute(route("{schemeURL:'licaigezi://dl/signup',parameters:{type:'register'}}")));
        idle();
        // On the home bridge, the register deep link starts a screen carrying ACTION_REGISTER as
        // "inner_action" instead of showing the fragment.
        assertEquals(ActionNames.ACTION_REGISTER, started().getStringExtra("inner_action"));
        // links no handler takes, a deep link without a path or a host among them: the error page
        for (String url : new String[] {"licairice://x", "licaigezi://dl", "licaigezi:dl"}) {
            // Each URL is refused and opens the onerrorURL page.
            assertFalse(home.nativeRoute(route("{schemeURL:'" + url + "',onerrorURL:'/question'}")));
            assertEquals(SERVER + "/question", ((WebRequest) started().getParcelableExtra("web-url")).url);
        }
        // close() on the home bridge finishes the main activity once the posted work runs.
        home.close();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sslErrorIsNeverPassedOver() {
        open("", "/question", -1, 0);
        for (String site : new String[] {"mp.weixin.qq.com", "www.app.example"}) {
            // For every host tried, the handler must be cancelled and never proceeded, with an
            // untrusted certificate as the error.
            SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
            SslCertificate certificate = new SslCertificate("CN=" + site, "CN=CA", new Date(), new Date());
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, "https://" + site));
            assertTrue(shadowOf(handler).wasCancelCalled());
            assertFalse(shadowOf(handler).wasProceedCalled());
        }
    }
}
