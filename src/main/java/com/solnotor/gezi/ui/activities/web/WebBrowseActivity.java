/*
 * Runs one web page inside a GZWebView and lets that page drive the surrounding native screen.
 * setupWebView builds the navigation bar and the WebView, then loads the WebRequest passed in the
 * intent. The page calls JsBridge methods to route to native pages, launch intents, change the
 * title bar, add buttons and share content. Several of these store a JavaScript callback name in
 * the WebView tag, and onResume runs it when the user comes back. Bridge calls change views
 * through runOnUiThread, and shareItems and navButtons carry state from one bridge call to the
 * next.
 */
package com.solnotor.gezi.ui.activities.web;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenmero.lib_core.GSLog;
import com.fenmero.lib_core.ui.navigation.NavigationLayout;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.sys.web.GZWebView;
import com.solnotor.gezi.sys.web.JsConsoleLog;
import com.solnotor.gezi.tools.Keystore;
import com.solnotor.gezi.ui.activities.web.native2js.JSShareService;
import com.solnotor.gezi.ui.fragments.LoginFragment;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.HttpClientProvider;
import unnamed.HeaderManager;
import unnamed.RouteInfo;
import unnamed.WebShareEntity;
import unnamed.PageRouter;
import unnamed.AppPrefs;
import unnamed.AppInfo;
import unnamed.SchemeWebViewClient;
import unnamed.WebViewConfigurator;
import unnamed.WindowStyler;
import unnamed.JsonUtils;
import unnamed.ResourceUtils;
import unnamed.ShareDialog;
import unnamed.DelegatingWebViewClient;
import unnamed.GeziSchemeDispatcher;
import unnamed.DeepLinkHandler;
import unnamed.HttpUrlHandler;
import unnamed.ExternalAppUrlHandler;
import unnamed.UrlHandler;
import unnamed.LoadingBarActivity;
import unnamed.ColorResolver;
import unnamed.ShareUtils;
import unnamed.ShareData;
import unnamed.WechatTimelineShare;
import unnamed.WechatShare;
import unnamed.SharePlatform;
import unnamed.ShareCallback;
import unnamed.GlideImageLoader;
import unnamed.ImageLoadCallback;
import unnamed.TypeToken;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.ToastUtil;

public class WebBrowseActivity extends LoadingBarActivity {


    /**
     * Maps the icon names a page may request to drawables. An icon-only nav button whose name is
     * not a key here is never added.
     */
    private static final Map<String, Integer> navIconIds = new HashMap<>();

    static {
        navIconIds.put("search", R.drawable.ic_btn_search);
        navIconIds.put("share", R.drawable.ic_share);
    }

    /**
     * Created in setupWebView and set to null in onDestroy. Bridge callbacks that run later check
     * it for null before using it.
     */
    GZWebView webView;

    @BindView(R.id.nav_layout)
    NavigationLayout navLayout;

    @BindView(R.id.title_layout)
    ViewGroup titleLayout;

    ImageView backButton;

    @BindView(R.id.container)
    FrameLayout mContainer;

    /**
     * Shared between the WebView client and the bridge. Its needSafeCard flag is set from the
     * intent and passed to safe-card routing, and it builds the JavaScript call string that
     * onResume loads.
     */
    SchemeWebViewClient callbackHelper = new SchemeWebViewClient();

    /**
     * Page-added buttons keyed by the tag the page supplies. Each value is a view currently inside
     * navLayout, and all of them are removed whenever the page navigates.
     */
    private Map<String, View> navButtons = new HashMap<>();
    /**
     * Share entries keyed by the id that WebShareEntity.platformIds gives each platform name, or
     * by "common".hashCode() for the fallback entry. setupShareContent fills it and showShareMenu
     * reads it.
     */
    private Map<Integer, WebShareEntity> shareItems = new HashMap<>();
    /**
     * Copied once when the activity is built. It is sent with the first page load and with the URL
     * loaded after an intent launch.
     */
    private Map<String, String> extraHeaders = HeaderManager.getInstance().copyHeaders();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        // Binding must happen before setupWebView, which uses navLayout, titleLayout and
        // mContainer.
        ButterKnife.bind(this);

        setupWebView();
    }


    /**
     * Builds the whole screen: the back button, a new WebView with its clients and bridge, the
     * initial load, and the optional skip button. It then puts the WebView in the container.
     */
    protected void setupWebView() {
        // A second call destroys the previous WebView before creating the new one, so only one
        // instance stays alive.
        if(webView!=null){
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        backButton = new ImageView(this);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBarBack(v);
            }
        });
        NavigationLayout.LayoutParams params = new NavigationLayout.LayoutParams(NavigationLayout.LayoutParams.WRAP_CONTENT,NavigationLayout.LayoutParams.MATCH_PARENT);
        params.setComponentStyle(NavigationLayout.LayoutParams.ComponentStyle.LEFT_ITEM);
        params.setFitType(NavigationLayout.LayoutParams.FitType.HEIGHT);
        navLayout.addView(backButton,params);

        webView = new GZWebView(this);

        // Every URL load the client intercepts first drops the buttons the previous page added,
        // then defers to the scheme-aware delegate.
        webView.setWebViewClient(new DelegatingWebViewClient(callbackHelper) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                clearNavButtons();
                return super.shouldOverrideUrlLoading(view,url);
            }
        });
        WebViewConfigurator.configure(webView);

        WebChromeClient webChrome = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // showTitle filters out titles that look like JSON or URLs, so the bar keeps its
                // previous text for those.
                showTitle(title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                JsConsoleLog.log(consoleMessage);
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChrome);
        // Handlers are kept in insertion order. nativeRoute tries them in that order and stops at
        // the first one that both accepts and handles the URL.
        JsBridge jsApi = new JsBridge();
        jsApi.addRouteHandler(new SignupRouteHandler());
        jsApi.addRouteHandler(new DeepLinkHandler());
        jsApi.addRouteHandler(new HttpUrlHandler());
        jsApi.addRouteHandler(new ExternalAppUrlHandler());
        webView.setJavascriptInterfaceProvider(new GeziSchemeDispatcher(jsApi));

        // The same "web-url" extra is read again by closeActivity to pick the return tab.
        WebRequest request = getIntent().getParcelableExtra("web-url");
        boolean isFromLogin = getIntent().getBooleanExtra("PAGE_FROM_LOGIN", false);

        // True only when the caller set PAGE_FROM_LOGIN. Safe-card routing from the bridge passes
        // it on.
        callbackHelper.needSafeCard = isFromLogin;

        if (request != null) {
            webView.loadUrl(request.url,extraHeaders);
            TextView title = (TextView) findViewById(R.id.web_title);
            if (title != null) {
                // String.valueOf turns a null title into the literal text "null".
                title.setText(String.valueOf(request.title));
            }
        } else {
            // Without a request nothing is loaded, and the activity stays open showing an empty
            // WebView.
            ToastUtil.showToast("错误的网址");
        }

        if (request!=null){
            // scene -1 replaces the back button with a skip button
            if (request.scene == -1){
                int paddingWidth = ResourceUtils.getDimensionPixelSize(R.dimen.d_12);
                TextView button = new TextView(this);
                button.setTextSize(18f);
                button.setTextColor(ColorResolver.getColor(this,R.color.clickable_text_color_white));
                button.setGravity(Gravity.CENTER);
                button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                button.setText("跳过");
                button.setPadding(paddingWidth,0,paddingWidth,0);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip records an analytics event, clears the new-user flag, opens main
                        // tab 0 and closes this screen.
                        AnalyticsEvent event = new AnalyticsEvent();
                        event.category = "安全卡";
                        event.action = "点击";
                        event.label = "跳过绑卡";
                        event.value = 1L;
                        Analytics.track(event);

                        AppPrefs.setNewUser(false);
                        PageRouter.openMainTab(WebBrowseActivity.this, 0);
                        WebBrowseActivity.this.finish();
                    }
                });
                // The back button is made invisible, so the skip button on the right is the only
                // way off this page besides the system back key.
                backButton.setVisibility(View.INVISIBLE);
                NavigationLayout.LayoutParams buttonParams = new NavigationLayout.LayoutParams(NavigationLayout.LayoutParams.WRAP_CONTENT,NavigationLayout.LayoutParams.MATCH_PARENT);
                buttonParams.setComponentStyle(NavigationLayout.LayoutParams.ComponentStyle.RIGHT_ITEM);
                navLayout.addView(button,buttonParams);
            }
        }


        // Clearing the container first means a repeated setup shows only the new WebView.
        mContainer.removeAllViews();
        mContainer.addView(webView);
    }


    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
        if (webView != null) {
            GSLog.warn("sync");
            // Cookies are copied into the WebView on every resume, so a session gained on another
            // screen reaches the page.
            HttpClientProvider.syncCookies(webView, AppConfig.getBaseUri());
            // The tag holds a callback name stored by safecard or openIntent before leaving for a
            // native page. It is cleared before running, so each stored callback fires once. For
            // example, openIntent("password","onDone()") stores "onDone()", and returning from the
            // password screen loads buildJsCall("onDone()", null).
            Object tag = webView.getTag();
            if (tag!=null){
                String method = (String) tag;
                if (method != null){
                    webView.setTag(null);
                    GSLog.error("callBackMethod::"+method);
                    webView.loadUrl(callbackHelper.buildJsCall(method, null));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The title of the previous history entry is shown before goBack, so the bar changes at
        // once instead of waiting for onReceivedTitle.
        if (webView.canGoBack()) {
            goBackInHistory(-1);
            clearNavButtons();
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    /**
     * Wired to the back button in the nav bar. It behaves exactly like the system back key.
     */
    public void titleBarBack(View view) {
        if (webView.canGoBack()) {
            goBackInHistory(-1);
            clearNavButtons();
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    /**
     * returnTab 0 or 1 opens that main tab before finishing. Any other value, or a missing
     * request, only finishes.
     */
    public void closeActivity() {
        WebRequest request = getIntent().getParcelableExtra("web-url");
        if (request != null) {
            switch (request.returnTab) {
                case 0:
                    PageRouter.openMainTab(this, 0);
                    break;
                case 1:
                    PageRouter.openMainTab(this, 1);
                    break;
            }
        }
        finish();
    }

    /**
     * index is relative to the current entry. With current index 3 and index -1, entry 2's title
     * is shown. An out-of-range index throws inside the try, and the catch then shows an empty
     * title.
     */
    private void goBackInHistory(int index) {
        try {
            WebBackForwardList list = this.webView.copyBackForwardList();
            String title = list.getItemAtIndex(list.getCurrentIndex() + index).getTitle();
            showTitle(title);
        } catch (Exception e) {
            showTitle("");
        }
    }

    void showTitle(final String title) {
        if (title != null && !title.startsWith("{") && !title.endsWith("}") && !title.contains("http")) {  //判断title是否合法
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navLayout.setTitle(title);
                }
            });
        }

    }


    /**
     * Mode 1 opens the fragment in register mode and mode 0 in login mode. removeFragment is given
     * the same "login" tag that showWithMode uses below.
     */
    private void showLoginFragment(boolean isRegister) {
        int mode = isRegister ? 1 : 0;
        final FragmentManager fm = getFragmentManager();

        removeFragment("login");

        Bundle args = new Bundle();
        args.putBoolean("close_able", true);
        args.putInt("Status", mode);
        LoginFragment fragment = LoginFragment.newInstance(args);
        fragment.setListener(new LoginFragment.LoginListener() {
            @Override
            public void onLoginResult(boolean success) {
                // After a successful login the cookies are synced before reload, so the reloaded
                // page sees the new session. Cancel does nothing.
                if (success) {
                    HttpClientProvider.syncCookies(webView, AppConfig.getBaseUri());
                    webView.reload();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        fragment.showWithMode(mode, fm, "login");
    }


    /**
     * Removes every page-added button from the bar and empties the map. The back and skip buttons
     * are not in the map, so they stay.
     */
    private void clearNavButtons() {
        if (navButtons != null && navButtons.size() > 0) {
            Set<Map.Entry<String, View>> entrySet = navButtons.entrySet();
            for (Map.Entry<String, View> entry : entrySet) {
                navLayout.removeItem(entry.getValue());
            }
            navButtons.clear();
        }

    }


    public class JsBridge {

        private List<UrlHandler> routeHandlers;

        public JsBridge() {
            routeHandlers = new ArrayList<>();
        }

        public void addRouteHandler(UrlHandler handler) {
            // Duplicates are detected with equals, so adding the same handler instance twice keeps
            // one entry.
            if (!routeHandlers.contains(handler)) {
                routeHandlers.add(handler);
            }
        }

        @JavascriptInterface
        public boolean redirection(String url) {
            // Always reports the redirect as not handled.
            return false;
        }


        @JavascriptInterface
        public void switchtab(String tab) {
            // The one-argument form treats the call as not coming from login.
            switchtab(tab, "false");
        }

        @JavascriptInterface
        public void switchtab(String tab, String isFromLogin) {
            if (tab != null) {
                // tab must be a decimal integer. Boolean.parseBoolean yields true only for "true"
                // in any letter case, and false for anything else including null.
                int tabIndex = Integer.parseInt(tab);
                boolean fromLogin = Boolean.parseBoolean(isFromLogin);
                PageRouter.openMainTabWithReload(WebBrowseActivity.this, tabIndex, fromLogin);
                WebBrowseActivity.this.finish();
            }
        }

        @JavascriptInterface
        public void  popupLoginDialog(){
            WebBrowseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoginFragment(false);
                }
            });
        }

        @JavascriptInterface
        public void safecard(String pageRefer) {
            // With one argument, the referrer string also serves as the callback name run on
            // return.
            safecard(pageRefer, pageRefer);
        }

        @JavascriptInterface
        public void safecard(String pageRefer, String method) {
            // The callback is stored before the page opens, so onResume finds it when the user
            // comes back.
            webView.setTag(method);
            PageRouter.openReferredPage(pageRefer, callbackHelper.needSafeCard);
        }

        @JavascriptInterface
        public void openIntent(String intentKey, String itemData, String method) {
            // An unknown intentKey opens nothing and stores no callback.
            GSLog.warn("action:" + intentKey +", pageRefer:" + itemData + ", callback:" + method);
            switch (intentKey){
                case "safecard":
                    PageRouter.openReferredPage(itemData,callbackHelper.needSafeCard);
                    webView.setTag(method);
                    break;
                case "paypassword":
                    PageRouter.openSmsVerification();
                    webView.setTag(method);
                    break;
                case "password":
                    PageRouter.openPasswordManager();
                    webView.setTag(method);
                    break;
            }

        }

        @JavascriptInterface
        public boolean openIntent(final String action, final String method) {
            boolean isIntentUri = false;
            boolean handled = true;
            int routeId = 0;
            if (method.contains("()")) {
                switch (action) {
                    case "safecard":
                        routeId = 1;
                        break;
                    case "password":
                        routeId = 0;
                        break;
                    case "paypassword":
                        routeId = 2;
                        break;
                    default:
                        // -1 matches no case in the next switch, so an unknown action does nothing
                        // but still returns true.
                        routeId = -1;
                        break;
                }
                switch (routeId) {
                    case 0:
                        PageRouter.openPasswordManager();
                        webView.setTag(method);
                        break;
                    case 1:
                        PageRouter.openReferredPage(null, callbackHelper.needSafeCard);
                        webView.setTag(method);
                        break;
                    case 2:
                        PageRouter.openSmsVerification();
                        webView.setTag(method);
                        break;
                }
            } else {
                int flag = 0;
                if (action.startsWith("intent:")) {//这种数据需要加INTENT_SCHEME的flag
                    // Only the "intent:" form needs URI_INTENT_SCHEME. The "#Intent;" form is
                    // parsed with flag 0.
                    flag = Intent.URI_INTENT_SCHEME;
                    isIntentUri = true;
                } else if (action.startsWith("#Intent;")) {
                    isIntentUri = true;
                }
                Intent intent = null;
                if (isIntentUri) {
                    try {
                        intent = Intent.parseUri(action, flag);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                if (intent != null) {
                    // The parsed intent gets the BROWSABLE category and has its explicit component
                    // and selector cleared. NEW_TASK is required because it starts from the
                    // application context rather than an activity.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GeziApplicationLike.getAppContext().startActivity(intent);
                    // After the launch the history is cleared, so back from the loaded URL cannot
                    // return to the page that made the call.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView!=null){
                                webView.clearHistory();
                                webView.loadUrl(method,extraHeaders);
                            }
                        }
                    });
                } else {
                    // Returns false when the action is not an intent URI or fails to parse.
                    handled = false;
                }
            }
            return handled;
        }

        @JavascriptInterface
        public boolean openUrl(final String url) {

            // Always shows a chooser for a VIEW intent, so the user picks the app, and always
            // returns true.
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(url));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WebBrowseActivity.this.startActivity(Intent.createChooser(webIntent, "打开连接"));
            return true;
        }

        @JavascriptInterface
        public boolean clearHistory() {
            GSLog.warn("clearHistory");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView!=null){
                        webView.clearHistory();
                    }
                }
            });
            // The result reflects the WebView at call time. The posted clear runs later on the UI
            // thread.
            return webView!=null;
        }

        @JavascriptInterface
        public String getClientInfo() {
            String packageName = AppInfo.getPackageName();
            // A ".debug" suffix, which is 6 characters long, is removed, so "a.b.debug" is
            // reported as "a.b". The result is a JSON string.
            if (packageName.endsWith(".debug")) {
                packageName = packageName.substring(0, packageName.length() - 6);
                GSLog.warn("packageName:" + packageName);
            }
            JSONObject info = new JSONObject();
            try {
                info.put("packageName", packageName);
                info.put("channel", AppInfo.getChannel());
                info.put("osType", "android");
                info.put("osVersion", Build.VERSION.RELEASE);
                info.put("version", AppInfo.getAppVersion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info.toString();
        }

        @JavascriptInterface
        public void setNavigationBarBackgroundColor(final long color){
            GSLog.warn(Long.toHexString(color));
            WebBrowseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int alpha = (int)((color>>24) & 0xFF);
                    int red = (int)((color>>16) &0xFF);
                    int green = (int) ((color>>8)&0xFF);
                    int blue = (int) (color & 0xFF);
                    int argb = Color.argb(alpha,red,green,blue);
                    Drawable background = titleLayout.getBackground();
                    if (background!=null && ! (background instanceof ColorDrawable)){
                        background.setAlpha(alpha);
                    }else {
                        titleLayout.setBackgroundColor(argb);
                    }

                }
            });
        }



        @JavascriptInterface
        public void setupShareContent(final String content) {
            GSLog.warn("content:" + content);
            try {
                // content is URL-encoded JSON for a list of share entries. Any exception is
                // printed, and then the share button is not added.
                String decodedContent = URLDecoder.decode(content, "utf-8");
                GSLog.warn("converted:" + decodedContent);
                Type type = new TypeToken<List<WebShareEntity>>() {}.getType();
                List<WebShareEntity> items = JsonUtils.fromJson(decodedContent, type);
                // Earlier entries are dropped, so only the latest call's list is offered.
                shareItems.clear();

                for (int i = 0, c = items.size(); i < c; i++) {
                    WebShareEntity item = items.get(i);
                    if (!item.platform.equals("common")) {
                        shareItems.put(WebShareEntity.platformIds.get(item.platform), item);
                    } else {
                        shareItems.put("common".hashCode(), item);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adds a "share" icon under a fixed tag. Tapping it calls
                        // nativeCommon.share(), which opens the menu built from shareItems.
                        addNavButton("native_share_menu_setup_by_share_content", "share", "nativeCommon.share()", null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void share() {
            //nativeCommon.share
            if (shareItems == null || shareItems.size() == 0) {
                return;
            }

            // The menu is shown only when setupShareContent has stored at least one entry.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareMenu();
                }
            });

        }

        @JavascriptInterface
        public void share(final String platform, final String content) {
            GSLog.debug("share:" + platform + ", " + content);
            try {
                // The platforms are registered before sharing, so ShareUtils.getPlatform in
                // shareByItem can find them.
                registerWechat();
                String decodeContent = URLDecoder.decode(content, "utf-8");
                Type type = new TypeToken<List<WebShareEntity>>(){}.getType();
                List<WebShareEntity> items = JsonUtils.fromJson(decodeContent, type);

                GSLog.info(items.toString());
                if (items.size() != 0) {
                    final WebShareEntity item = items.get(0);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String pid = platform;
                            if (TextUtils.isEmpty(pid)) {
                                pid = item.platform;
                            }
                            if (!TextUtils.isEmpty(pid) && !"common".equals(pid)) {
                                shareByItem(pid, item);
                            } else {
                                shareItems.clear();
                                showShareDialog(item.toShareData());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void close() {
            closeActivity();
        }

        @JavascriptInterface
        public void addNavBarButton(final String key, final String icon, final String method) {
            // This form needs an icon, so it can only produce an icon button.
            if (key != null && icon != null && method != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addNavButton(key, icon, method, null);
                    }
                });
            }
        }

        @JavascriptInterface
        public void addNavBarButton(final String key, final String icon, final String method,final String title) {
            // This form checks title instead of icon. A non-empty title gives a text button, and
            // an empty title falls back to the icon lookup.
            if (key != null && title != null && method != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addNavButton(key, icon, method, title);
                    }
                });
            }
        }

        @JavascriptInterface
        public void removeNavBarButton(final String key) {
            if (key != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeNavButton(key);
                    }
                });
            }
        }

        @JavascriptInterface
        public boolean nativeRoute(String route) {
            GSLog.info("nativeRoute:" + route);
            try {
                String decodedRoute = URLDecoder.decode(route, "UTF-8");
                GSLog.debug("decodedRoute:" + decodedRoute);
                RouteInfo info = RouteInfo.parse(decodedRoute);
                GSLog.info(info.toString());
                String schemeUrl = info.getSchemeUrl();
                String onErrorUrl = info.getOnErrorUrl();
                Map<String, String> args = info.getParameters();

                if (!TextUtils.isEmpty(schemeUrl)) {
                    for (int i = 0, c = routeHandlers.size(); i < c; i++) {
                        UrlHandler handler = routeHandlers.get(i);
                        // A handler that accepts the URL but returns false from handle lets the
                        // next handler try.
                        if (handler.canHandle(schemeUrl) && handler.handle(schemeUrl, args)) {
                            return true;
                        }
                    }
                }

                if (onErrorUrl != null) {
                    WebRequest request = new WebRequest();
                    request.title = "";
                    request.url = AppConfig.resolveUrl(onErrorUrl);
                    PageRouter.openWebPage(request);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private void registerWechat() {
        // The app id comes from Keystore and is used for both the chat and the timeline platforms.
        final String appId = Keystore.obtainStoredContent("wechat_app_id");

        ShareUtils.getInstance(GeziApplicationLike.getAppContext()).registerPlatform(new WechatShare(GeziApplicationLike.getAppContext(), appId));
        ShareUtils.getInstance(GeziApplicationLike.getAppContext()).registerPlatform(new WechatTimelineShare(GeziApplicationLike.getAppContext(), appId));
    }

    private void showShareMenu() {
        // The dialog asks for data per platform id. A missing id falls back to the "common" entry,
        // and with neither present it gets null.
        new ShareDialog(WebBrowseActivity.this, new ShareDialog.ShareEntityFinder() {
            @Override
            public ShareData findEntity(int platform) {

                GSLog.warn("id:" + platform);

                ShareData entity = null;
                if (shareItems.containsKey(platform)) {
                    entity = shareItems.get(platform).toShareData();
                } else {
                    int commonHashCode = "common".hashCode();
                    if (shareItems.containsKey(commonHashCode)) {
                        entity = shareItems.get(commonHashCode).toShareData();
                    }
                }

                if (entity != null) {
                    // The launcher icon is attached as the only bitmap, replacing any bitmaps the
                    // entry carried.
                    entity.bitmaps = new Bitmap[1];
                    entity.bitmaps[0] = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }

                return entity;
            }
        }, new ShareCallback() {
            @Override
            public void onResult(int returnCode, String shareMessage) {
                GSLog.warn("returnCode" + returnCode + ", message:" + shareMessage);
                // The page is told the outcome through JSShareService. Only return code 0 counts
                // as success.
                webView.getJsService(JSShareService.class).sharedBack(returnCode==0);
            }
        }).show();
    }

    private void showShareDialog(ShareData entity) {
        new ShareDialog(this, entity, new ShareCallback() {
            @Override
            public void onResult(int returnCode, String shareMessage) {
                GSLog.warn("returnCode" + returnCode + ", message:" + shareMessage);
                webView.getJsService(JSShareService.class).sharedBack(returnCode==0);
            }
        }).show();
    }


    private void shareByItem(final String platform, WebShareEntity item) {
        final ShareData entity = item.toShareData();
        entity.bitmaps = new Bitmap[1];
        // The launcher icon is set first, so it is shared whenever no image URL is given or the
        // image fails to load.
        entity.bitmaps[0] = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // "wechat" selects WechatShare, and every other platform id selects WechatTimelineShare.
        Class<? extends SharePlatform> clz = platform.equals("wechat") ? WechatShare.class : WechatTimelineShare.class;
        final SharePlatform sharePlatform = ShareUtils.getPlatform(this, clz);
        final ShareCallback shareCallback = new ShareCallback() {
            @Override
            public void onResult(int returnCode, String shareMessage) {
                GSLog.warn("returnCode" + returnCode + ", message:" + shareMessage);
                webView.getJsService(JSShareService.class).sharedBack(returnCode==0);
            }
        };
        if (entity.bitmapUrls != null && entity.bitmapUrls.length > 0) {
            // Only the first image URL is loaded, with a loading indicator shown meanwhile. A
            // loaded bitmap replaces the launcher icon, and both success and failure go on to
            // share.
            GlideImageLoader.getInstance().load(entity.bitmapUrls[0], new ImageLoadCallback() {
                @Override
                public void onLoadingStarted(String uri) {
                    GSLog.warn("url:" + uri);
                    WindowStyler.showLoading(GeziApplicationLike.getAppContext());
                }

                @Override
                public void onLoadingComplete(String uri, Bitmap bitmap) {
                    GSLog.warn("url:" + uri);
                    WindowStyler.hideLoading(GeziApplicationLike.getAppContext());
                    if (bitmap != null) {
                        entity.bitmaps = new Bitmap[1];
                        entity.bitmaps[0] = bitmap;
                    }
                    sharePlatform.share(entity, shareCallback);
                }

                @Override
                public void onLoadingFailed(String uri) {
                    GSLog.warn("url:" + uri);
                    WindowStyler.hideLoading(GeziApplicationLike.getAppContext());
                    sharePlatform.share(entity, shareCallback);
                }
            });
        } else {
            // no image to load: shared with the launcher icon
            sharePlatform.share(entity, shareCallback);
        }
    }

    /**
     * A non-empty title gives a text button. Otherwise the icon must be a key of navIconIds, or
     * the method returns without touching the bar or navButtons.
     */
    private void addNavButton(final String tag, final String icon, final String method, final String title) {

        Context context = navLayout.getContext();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsEvent event = new AnalyticsEvent();
                event.category = "Web标题菜单";
                event.action = "点击";
                event.label = (TextUtils.isEmpty(title))?icon:title;
                event.value = 1L;
                Analytics.track(event);

                // method runs as a javascript: URL, so "nativeCommon.share()" loads
                // "javascript:nativeCommon.share()".
                webView.loadUrl("javascript:" + method);
            }
        };
        View view ;
        int hPadding = ResourceUtils.getDimensionPixelSize(R.dimen.d_12);
        if (!TextUtils.isEmpty(title)){
            TextView button = new TextView(context);
            button.setTextSize(18f);
            button.setTextColor(ColorResolver.getColor(this,R.color.clickable_text_color_white));
            button.setGravity(Gravity.CENTER);
            button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            button.setText(title);
            button.setPadding(hPadding,0,hPadding,0);
            view = button;
        }else {
            if (!navIconIds.containsKey(icon)) {
                return;
            }
            ImageView button = new ImageView(this);
            button.setImageResource(navIconIds.get(icon));
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            button.setPadding(hPadding,0,hPadding,0);
            view = button;
        }

        view.setOnClickListener(listener);
        NavigationLayout.LayoutParams params = new NavigationLayout.LayoutParams(NavigationLayout.LayoutParams.WRAP_CONTENT,NavigationLayout.LayoutParams.MATCH_PARENT);
        params.setComponentStyle(NavigationLayout.LayoutParams.ComponentStyle.RIGHT_ITEM);
        navLayout.addView(view,params);
        // Reusing a tag replaces its button. The new view is added first and the old one removed
        // after.
        if (navButtons.containsKey(tag)){
            navLayout.removeItem(navButtons.get(tag));
        }
        navButtons.put(tag,view);
    }

    private void removeNavButton(String tag) {
        // An unknown tag is ignored.
        if (navButtons.containsKey(tag)) {
            View view = navButtons.get(tag);
            navLayout.removeItem(view);
            navButtons.remove(tag);
        }

    }


    /**
     * Accepts scheme URLs whose host is "dl" and whose first path segment is "signup". It opens
     * the login fragment in register mode when the "type" argument is "register", and in login
     * mode for any other type. Without a "type" argument it returns false, so nativeRoute moves on
     * to later handlers.
     */
    class SignupRouteHandler implements UrlHandler {

        @Override
        public boolean canHandle(String schemeUrl) {
            Uri uri = Uri.parse(schemeUrl);
            String host = uri.getHost();

            if (!"dl".equals(host)) return false;

            List<String> segments = uri.getPathSegments();

            return !segments.isEmpty() && segments.get(0).equals("signup");
        }

        @Override
        public boolean handle(String schemeUrl, Map<String, String> args) {
            boolean result = args != null && args.containsKey("type");
            if (result){
                final boolean register = "register".equals(args.get("type"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoginFragment(register);
                    }
                });
            }
            return result;
        }
    }

}
