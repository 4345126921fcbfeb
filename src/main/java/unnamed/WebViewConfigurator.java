/*
 * Applies one shared set of WebView settings before a page loads. Cookies for the base URI are
 * synced first. Storage, caching, the user agent and JavaScript are then enabled, while universal
 * access from file URLs and mixed HTTP content are refused. Remote debugging follows whether the
 * app is debuggable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Web视图配置工具，主要对WebView的各项配置进行集中配置
 */
public class WebViewConfigurator {

    /**
     * 对一个新加载的WebView进行配置
     *
     * @param webView 即将加载的WebView
     */
    public static void configure(WebView webView) {
        Context context = webView.getContext();

        // Synced before anything else so that the first request from this WebView already carries
        // the cookies for AppConfig.getBaseUri().
        HttpClientProvider.syncCookies(webView, AppConfig.getBaseUri());

        WebSettings webSettings = webView.getSettings();

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDatabaseEnabled(true);//启用数据库

        webSettings.setDatabasePath(context.getDatabasePath("gz_web").getAbsolutePath());//数据库路径
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);//设置可用DomStorage

        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);//设置缓冲大小，我们设置的是8M
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);//可以读取文件缓存(manifest生效)
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control获取数据。
        webSettings.setUserAgentString(AppConfig.USER_AGENT);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // An alpha of 1 out of 255 leaves the view background nearly, but not fully, transparent.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // setAllowUniversalAccessFromFileURLs exists from API 16, so older releases skip the call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }


        // Content debugging is process-wide, so this static call affects every WebView in the app,
        // not only this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean debug = WindowStyler.isDebuggable(context);
            WebView.setWebContentsDebuggingEnabled(debug);
        }

        webView.requestFocus(View.FOCUS_DOWN);

        CrashReport.setJavascriptMonitor(webView, true);
    }
}
