/*
 * Exposes native actions to page JavaScript. UI requests such as share, close and nav-bar buttons
 * go to a BridgeListener. nativeRoute URL-decodes a route, parses it into a RouteInfo, and offers
 * it to the registered UrlHandlers in the order they were added. The WebView calls these methods
 * on its bridge thread, not the UI thread, so WebView work here is posted to that thread.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.bean.WebRequest;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCommonBridge extends BaseJsBridge {

    private WebView webView;
    private BridgeListener listener;

    /**
     * The first handler that both accepts and handles a scheme URL ends dispatch, so handlers
     * added earlier take priority.
     */
    private List<UrlHandler> handlers = new ArrayList<>();

    public NativeCommonBridge(WebView webView, BridgeListener listener) {
        if (webView == null) throw new IllegalArgumentException("The WebView should not be null");

        this.webView = webView;
        this.listener = listener;
    }

    /**
     * A handler equal to one already present is ignored and keeps its first position.
     */
    public void addHandler(UrlHandler handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    @JavascriptInterface
    public boolean redirection(String url) {
        // Always reports the redirection as not handled.
        return false;
    }

    @JavascriptInterface
    public void share(String shareJson, String callback){
        GSLog.debug("share:" + shareJson + ", "+ callback);
        if (listener != null){
            listener.onShare(shareJson, callback);
        }
    }

    @JavascriptInterface
    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @JavascriptInterface
    public boolean openUrl(String url) {
        GSLog.info("open string url " + url);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        webView.getContext().startActivity(Intent.createChooser(intent, "打开连接"));

        // webView is set non-null in the constructor and never reassigned here, so this returns
        // true.
        return webView != null;
    }

    @JavascriptInterface
    public boolean clearHistory() {
        GSLog.warn("clearHistory");
        // Posted because WebView methods must run on its UI thread, and this method runs on the
        // bridge thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.clearHistory();
                }
            }
        });

        return webView != null;
    }

    @JavascriptInterface
    public final String getClientInfo() {
        String packageName = AppInfo.getPackageName();
        // strip the ".debug" suffix of debug builds
        if (packageName.endsWith(".debug")){
            // Removes the 6 characters of ".debug", so "a.b.debug" becomes "a.b".
            packageName = packageName.substring(0, packageName.length() - 6);

            GSLog.warn("packageName:" + packageName);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", packageName);
            jsonObject.put("channel", AppInfo.getChannel());
            jsonObject.put("osType", "android");
            jsonObject.put("osVersion", Build.VERSION.RELEASE);
            jsonObject.put("version", AppInfo.getAppVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @JavascriptInterface
    public void addNavBarButton(final String json, final String callback, String payload) {
        if (listener != null) {
            listener.onAddButton(json, callback, payload);
        }
    }

    @JavascriptInterface
    public void addNavBarButton(final String json, final String callback, String payload, String id) {
        if (listener != null) {
            listener.onAddButtonWithExtra(json, callback, payload, id);
        }
    }

    @JavascriptInterface
    public void removeNavBarButton(final String id) {
        if (listener != null) {
            listener.onRemoveButton(id);
        }
    }

    @JavascriptInterface
    public void setNavigationBarBackgroundColor(final long color) {
        if (listener != null) {
            listener.onBarColorChanged(color);
        }
    }

    @JavascriptInterface
    public int getNavigationBarHeight() {
        // Returns 0 when no listener is set.
        return listener != null ? listener.getBarHeight() : 0;
    }

    @JavascriptInterface
    public boolean nativeRoute(String data) {
        GSLog.info("nativeRoute:" + data);

        boolean ret = false;

        try {
            // The route arrives URL-encoded. Any failure to decode, parse or dispatch is logged
            // and yields false.
            String decodedData = URLDecoder.decode(data, "UTF-8");
            GSLog.debug("decodedRoute:" + decodedData);
            RouteInfo routeInfo = RouteInfo.parse(decodedData);
            ret = dispatchRoute(routeInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    protected boolean dispatchRoute(RouteInfo routeInfo) {
        GSLog.info(routeInfo.toString());

        String schemeUrl = routeInfo.getSchemeUrl();
        String errorUrl = routeInfo.getOnErrorUrl();
        Map<String, String> params = routeInfo.getParameters();

        // An empty scheme URL skips the handlers and goes straight to the error fallback.
        if (!TextUtils.isEmpty(schemeUrl)) {
            int count = handlers.size();
            for (int i = 0; i < count; ++i) {
                UrlHandler h = handlers.get(i);
                // A handler that accepts the URL but returns false from handle lets the later
                // handlers try.
                if (h.canHandle(schemeUrl) && h.handle(schemeUrl, params)) {
                    return true;
                }
            }
        }

        // no handler took the route: fall back to the error page
        if (errorUrl != null) {
            // The error page opens with an empty title and a URL resolved through
            // AppConfig.resolveUrl; the method still returns false.
            WebRequest request = new WebRequest();
            request.title = "";
            request.url = AppConfig.resolveUrl(errorUrl);
            PageRouter.openWebPage(request);
        }

        return false;
    }

    /**
     * Implementations are called on the bridge thread and must post any view work to the UI thread
     * themselves.
     */
    public interface BridgeListener {
        void onShare(String shareJson, String callback);
        void onClose();
        void onRemoveButton(String id);
        void onBarColorChanged(long color);
        int getBarHeight();
        void onAddButton(String json, String callback, String payload);
        void onAddButtonWithExtra(String json, String callback, String payload, String id);
    }
}
