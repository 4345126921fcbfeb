/*
 * Shows the home tab: a web page inside a pull-to-refresh container under a custom title bar.
 * onCreateView wires the views and builds a WebViewHelper.WebViewController around the web view,
 * which calls back into this fragment as its WebViewListener. onViewCreated and loadContent load
 * the fixed index URL through that controller. Links to other http or https pages open as separate
 * web pages. Share requests from the page go to a dialog or a share platform, and the result is
 * reported back by script. Bar color messages fade the title and search backgrounds, and load
 * errors swap the page for a no-network tip until it reloads.
 */
package unnamed;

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
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmero.lib_core.GSLog;
import com.google.gson.reflect.TypeToken;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.sys.web.GZWebView;
import com.solnotor.gezi.ui.activities.FundSearchActivity;

import java.net.URLDecoder;
import java.util.List;

public class HomeFragment extends AbstractBaseFragment implements WebViewHelper.WebViewListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private GZWebView webView;
    private SwipeRefreshLayout refreshLayout;
    private WebViewHelper.WebViewController presenter;
    /**
     * Resolved once when the class loads; shouldOverrideUrl compares each URL against this exact
     * string.
     */
    private static final String wxIndexPath = AppConfig.resolveUrl("/general/wx_index_plus");
    //顶部栏
    private View titleLayout;
    private View searchLayout;
    private ImageView searchIcon;
    private TextView searchHint;
    private View profileButton;

    private View noNetworkTip;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GSLog.info("MainActivity savedInstanceState = " + (savedInstanceState == null));
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        pageTitle = "首页";

        titleLayout = view.findViewById(R.id.whole_title_layout);
        // Looks up the platform status-bar height by resource name; an id of 0 means none was
        // found, and no extra padding is added.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (statusBarHeightId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }
        // On KitKat and later the bar is pushed down by the status-bar height so its content sits
        // below it. For example, 8px of layout padding plus a 50px status bar gives 58px.
        int titleTopPadding = titleLayout.getPaddingTop() + (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : statusBarHeight);
        titleLayout.setPadding(titleLayout.getPaddingLeft(), titleTopPadding, titleLayout.getPaddingRight(), titleLayout.getPaddingBottom());

        searchLayout = view.findViewById(R.id.title_search_layout);
        searchLayout.setOnClickListener(this);
        searchIcon = (ImageView) view.findViewById(R.id.title_search_icon);
        searchHint = (TextView) view.findViewById(R.id.title_search_hint);

        profileButton = view.findViewById(R.id.profile_button);
        profileButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.web_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(0xFF33B5E5, 0xFFFFBB33, 0xFF99CC00, 0xFFFF4444);

        webView = (GZWebView) view.findViewById(R.id.web_view);

        noNetworkTip = view.findViewById(R.id.rl_tip_no_network);
        noNetworkTip.setVisibility(View.GONE);
        noNetworkTip.setOnClickListener(this);
        View checkNetView = view.findViewById(R.id.check_network);
        // The check-network view is optional in this layout, so it gets a listener only when it is
        // found.
        if (checkNetView != null) {
            checkNetView.setOnClickListener(this);
        }

        Drawable titleBg = titleLayout.getBackground();
        // A background that is not a plain ColorDrawable starts fully transparent;
        // updateTitleAlpha later sets its alpha from bar color messages. A plain color background
        // is left as it is here.
        if (titleBg != null && !(titleBg instanceof ColorDrawable)) {
            titleBg.setAlpha(0);
        }

        Drawable searchBg = searchLayout.getBackground();
        if (searchBg != null && !(searchBg instanceof ColorDrawable)) {
            // 0x5f (95) is the base search-box alpha that updateTitleAlpha adds the bar alpha to.
            searchBg.setAlpha(0x5f);
        }

        // The controller must exist before onViewCreated, which uses it to start the first load.
        presenter = new WebViewHelper.WebViewController(webView, this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.load(wxIndexPath);
    }

    @Override
    public void prepareData() {
        super.prepareData();
        // Copies the cookies for the base URI into the web view before reloading, so the reloaded
        // page sends the current cookies. Also reached from onRefresh and from a tap on the
        // no-network tip.
        HttpClientProvider.syncCookies(webView, AppConfig.getBaseUri());
        webView.scrollTo(0, 0);
        webView.reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment lifecycle to the web view so it pauses and resumes its own work
        // with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void loadContent() {
        presenter.load(wxIndexPath);
    }

    @Override
    public void onClick(View view) {
        // The search branch is a separate if, so the else-if chain below is still tested for the
        // same id and matches none of its cases.
        if (R.id.title_search_layout == view.getId()) {
            // Each tap logs one analytics event (category 首页, label 搜索框) before opening fund
            // search.
            AnalyticsEvent e = new AnalyticsEvent();
            e.category = "首页";
            e.action = "点击";
            e.label = "搜索框";
            e.value = 1;
            Analytics.track(e);

            Intent intent = new Intent(getActivity(), FundSearchActivity.class);
            getActivity().startActivity(intent);
        }
        if (R.id.profile_button == view.getId()) {
            AnalyticsEvent e = new AnalyticsEvent();
            e.category = "首页";
            e.action = "点击";
            e.label = "个人中心";
            e.value = 1;
            Analytics.track(e);
            PageRouter.openSettingPage(getActivity());
        } else if (R.id.rl_tip_no_network == view.getId()) {
            // Retrying from the tip reuses the refresh path.
            prepareData();
        } else if (R.id.check_network == view.getId()) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // NEW_TASK opens the system settings screen in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean shouldOverrideUrl(WebView v, String url) {
        try {
            Uri uri = Uri.parse(url);
            // Any URL other than the index page with an http or https scheme is opened through
            // PageRouter as a separate web page and returns true, so this web view stays on the
            // index. The index URL itself, compared ignoring case, and other schemes return false.
            // A URL without a scheme makes getScheme return null; the exception is caught and
            // false is returned.
            if (!TextUtils.isEmpty(wxIndexPath) && !wxIndexPath.equalsIgnoreCase(url)) {
                if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {
                    PageRouter.openWebPage(new WebRequest("", url));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView v, String url, Bitmap favicon) {
        // A new page start ends the pull-to-refresh spinner. It also undoes the error state set in
        // onReceivedError.
        refreshLayout.setRefreshing(false);
        GSLog.info("onPageStarted " + url);
        if (webView.getVisibility() != View.VISIBLE) {
            noNetworkTip.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView v, String url) {
        GSLog.info("onPageFinished " + url);
    }

    @Override
    public void onReceivedTitle(WebView v, String title) {
        GSLog.info("onReceivedTitle " + title);
    }

    @Override
    public void onProgressChanged(WebView v, int newProgress) {
        GSLog.info("onProgressChanged " + newProgress);
    }

    @Override
    public void onReceivedError(WebView v, String description) {
        GSLog.info("onReceivedError " + description);
        // Swaps the page for the no-network tip. Tapping the tip calls prepareData, and the next
        // onPageStarted brings the page back.
        webView.setVisibility(View.GONE);
        noNetworkTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClose() {
        getActivity().finish();
    }

    @Override
    public void onShare(String platform, String data) {
        GSLog.debug("share:" + platform + ", " + data);
        // data is URL-encoded JSON for a list of share entries. Only the first entry is used, and
        // an empty list does nothing. A non-empty platform argument overrides the entry's own
        // platform. An empty platform or "common" opens the share dialog; any other value shares
        // directly with an image. Data that does not decode or parse is ignored.
        try {
            List<WebShareEntity> shareList = JsonUtils.fromJson(URLDecoder.decode(data, "utf-8"), new TypeToken<List<WebShareEntity>>() {
            }.getType());
            GSLog.info(shareList.toString());
            if (shareList.size() != 0) {
                WebShareEntity shareEntity = shareList.get(0);
                String sharePlatform = TextUtils.isEmpty(platform) ? shareEntity.platform : platform;
                if (!TextUtils.isEmpty(sharePlatform) && !"common".equals(sharePlatform)) {
                    shareWithImage(sharePlatform, shareEntity);
                } else {
                    showShareDialog(shareEntity.toShareData());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddButton(String identifier, String title, String targetUrl) {
        //no add button, do nothing
    }

    @Override
    public void onAddButtonWithExtra(String title, String path, String identifier, String data) {

    }

    @Override
    public void onRemoveButton(String target) {

    }

    @Override
    public void onBarColorChanged(long color) {
        updateTitleAlpha(color);
    }

    @Override
    public int getBarHeight() {
        // Returns 0 until the title bar has been measured, so callers get no height before the
        // first layout pass.
        return titleLayout != null && titleLayout.getMeasuredHeight() > 0 ? titleLayout.getMeasuredHeight() : 0;
    }

    @Override
    public void onLoginRequested() {
        PageRouter.openHomeToLogin(getActivity());
    }

    @Override
    public void onRegisterRequested() {
        PageRouter.openHomeToRegister(getActivity());
    }

    @Override
    public void onRefresh() {
        prepareData();
    }

    private void updateTitleAlpha(long color) {
        GSLog.warn(Long.toHexString(color));
        GSLog.warn(Long.toHexString(color >> 24));
        // The long carries ARGB in its low 32 bits and alpha is bits 24 to 31, so 0x80FFFFFF gives
        // alpha 128.
        int alpha = (int) ((color >> 24) & 0xff);

        Drawable bg = titleLayout.getBackground();
        // A drawable background only gets the new alpha. A plain color background, or none, is
        // replaced by a color built from the message's RGB with that alpha.
        if (bg != null && !(bg instanceof ColorDrawable)) {
            bg.setAlpha(alpha);
        } else {
            int r = (int) ((color >> 16) & 0xff);
            int g = (int) ((color >> 8) & 0xff);
            int b = (int) (color & 0xff);
            int argb = Color.argb(alpha, r, g, b);
            titleLayout.setBackgroundColor(argb);
        }

        Drawable searchBg = searchLayout.getBackground();
        if (searchBg != null && !(searchBg instanceof ColorDrawable)) {
            // Search-box alpha is the base 95 plus the bar alpha, capped at 255: alpha 0 gives 95
            // and alpha 200 gives 255.
            int sbAlpha = (95 + alpha > 255) ? 255 : (95 + alpha);
            searchBg.setAlpha(sbAlpha);

            // Values above 208, reached once the bar alpha exceeds 113, switch the hint and icon
            // to their dark variants; at or below 208 they use the light ones. For example, alpha
            // 128 gives 223, which is dark.
            if (sbAlpha > 208) {
                searchHint.setTextColor(ResourceUtils.getColor(R.color.t_color_6));
                searchIcon.setImageResource(R.drawable.icon_search_dark);
            } else {
                searchHint.setTextColor(ResourceUtils.getColor(R.color.t_color_1));
                searchIcon.setImageResource(R.drawable.icon_search_light);
            }
        }
    }

    private void showShareDialog(ShareData share) {
        new ShareDialog(getActivity(), share, new ShareCallback() {
            @Override
            public void onResult(int returnCode, String message) {
                GSLog.warn("returnCode" + returnCode + ", message:" + message);
                // Tells the page's sharedBack function the outcome, true only when returnCode is
                // 0.
                webView.loadUrl("javascript:sharedBack(" + (returnCode == 0) + ")");
            }
        }).show();
    }

    /**
     * The launcher icon is set first as the fallback image. With no bitmapUrls the share goes
     * ahead with it at once.
     */
    private void shareWithImage(String platform, WebShareEntity shareEntity) {
        final ShareData entity = shareEntity.toShareData();

        entity.bitmaps = new Bitmap[1];
        entity.bitmaps[0] = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        // Only "wechat" selects WechatShare; any other platform value uses WechatTimelineShare.
        Class<? extends SharePlatform> clazz = platform.equals("wechat") ? WechatShare.class : WechatTimelineShare.class;
        final SharePlatform sharePlatform = ShareUtils.getPlatform(getActivity(), clazz);
        final ShareCallback shareCallback = new ShareCallback() {
            @Override
            public void onResult(int returnCode, String message) {
                GSLog.warn("returnCode" + returnCode + ", message:" + message);
                webView.loadUrl("javascript:sharedBack(" + (returnCode == 0) + ")");
            }
        };
        if (entity.bitmapUrls == null || entity.bitmapUrls.length <= 0) {
            sharePlatform.share(entity, shareCallback);
            return;
        }

        // Only the first bitmap URL is loaded, with a loading indicator shown while it loads.
        GlideImageLoader.getInstance().load(entity.bitmapUrls[0], new ImageLoadCallback() {
            @Override
            public void onLoadStart(String url) {
                GSLog.warn("url:" + url);
                WindowStyler.showLoading(GeziApplicationLike.getAppContext());
            }

            @Override
            public void onLoadComplete(String url, Bitmap bitmap) {
                GSLog.warn("url:" + url);
                WindowStyler.hideLoading(GeziApplicationLike.getAppContext());
                // A null bitmap keeps the launcher icon as the shared image.
                if (bitmap != null) {
                    entity.bitmaps = new Bitmap[1];
                    entity.bitmaps[0] = bitmap;
                }
                sharePlatform.share(entity, shareCallback);
            }

            @Override
            public void onLoadFailed(String url) {
                GSLog.warn("url:" + url);
                WindowStyler.hideLoading(GeziApplicationLike.getAppContext());
                // A failed load still shares, using the launcher icon.
                sharePlatform.share(entity, shareCallback);
            }
        });
    }
}
