/*
 * Intercepts page navigations in a WebView. gezi URLs are routed to native pages by host and query
 * parameters, tel URLs open the dialer, and any other URL falls through to the default client.
 * When a route expects a reply, its callbackMethod is stored as the WebView's tag, and buildJsCall
 * later turns that name and a result into a javascript: URL. It also logs request headers and
 * cancels every SSL error.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmero.lib_core.GSLog;

import java.util.HashMap;
import java.util.Map;

public class SchemeWebViewClient extends WebViewClient {

    /**
     * Passed unchanged to PageRouter.openReferredPage for safecard routes.
     */
    public boolean needSafeCard;

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Each overload handles schemes only on the API levels where the platform calls it, so
        // each navigation is checked once: the String form below Android N, the request form from
        // N on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return handleScheme(view, url) || super.shouldOverrideUrlLoading(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String url = request.getUrl().toString();
            return handleScheme(view, url) || super.shouldOverrideUrlLoading(view, request);
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Logging only; the super call lets the WebView load the request normally.
        GSLog.debug("request", request.getUrl().toString());

        Map<String, String> headers = request.getRequestHeaders();

        if (headers != null) {
            for (String key : headers.keySet()) {
                GSLog.debug("header", key + ":" + headers.get(key));
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        GSLog.warn("error:" + error.toString());

        // A certificate that fails its check is never passed over, whatever name it carries.
        handler.cancel();
    }

    /**
     * 处理支持的Scheme
     *
     * @param view 触发Scheme的WebView
     * @param url  Scheme的url串
     * @return 是否处理此Scheme
     */
    private boolean handleScheme(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String schema = uri.getScheme();

        // Any exception from a gezi route, such as a null host or action, is logged, and the URL
        // is then treated as unhandled.
        if ("gezi".equals(schema)) {
            try {
                return handleUri(uri, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("tel".equals(schema)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            // NEW_TASK lets the dialer start from the WebView's context even when that context is
            // not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            return true;
        }

        return false;
    }

    private boolean handleUri(Uri uri, WebView view) throws Exception {
        boolean handled = false;

        String host = uri.getHost();
        HashMap<String, String> params = parseQuery(uri.getQuery());

        switch (host) {
            case "openIntent":
                handled = handleOpenIntent(params, view);
                break;

            case "safecard":
                handled = handleSafeCard(params, view);
                break;
        }

        return handled;
    }

    private boolean handleSafeCard(HashMap<String, String> params, WebView view) {
        String url = params.get("refer");
        // The tag is set even when callbackMethod is absent, and then it stores null.
        view.setTag(params.get("callbackMethod"));

        PageRouter.openReferredPage(url, needSafeCard);

        return true;
    }

    private boolean handleOpenIntent(HashMap<String, String> params, WebView view) {
        String action = params.get("action");
        String callbackMethod = params.get("callbackMethod");
        boolean handle = true;

        switch (action) {
            case "safecard":
                String refer = params.get("refer");
                PageRouter.openReferredPage(refer, needSafeCard);

                view.setTag(callbackMethod);

                break;

            case "paypassword":
                PageRouter.openSmsVerification();

                view.setTag(callbackMethod);
                break;

            case "password":
                PageRouter.openPasswordManager();

                view.setTag(callbackMethod);
                break;

            default:
                handle = false;
                break;
        }

        return handle;
    }


    /**
     * A query containing '&' is split into pairs. A single pair counts only if it has '='. An
     * empty or null query gives an empty map, and a later duplicate key overwrites an earlier one.
     */
    private HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(query)) {
            if (query.contains("&")) {
                String[] pair = query.split("&");

                for (String kv : pair) {
                    putQueryPair(params, kv);
                }

            } else if (query.contains("=")) {
                putQueryPair(params, query);
            }
        }

        return params;
    }

    /**
     * The value is the text between the first and second '='. A pair such as "a" or "a=" leaves kv
     * one element long and throws, which ends the whole route in handleScheme's catch.
     */
    void putQueryPair(HashMap<String, String> params, String pair) {
        String[] kv = pair.split("=");
        params.put(kv[0], kv[1]);
    }

    /**
     * A name ending in "()" becomes "javascript:name()", and a name starting with http is returned
     * as a URL to load. Any other name is called with the result quoted, so "onDone" with "ok"
     * gives "javascript:onDone('ok')".
     */
    public String buildJsCall(String cb, String result) {
        if (cb.endsWith("()")) {
            cb = String.format("javascript:%s", orEmpty(cb));
        } else if (!(cb.startsWith("http"))) {
            cb = String.format("javascript:%s('%s')", orEmpty(cb), orEmpty(result));
        }
        return cb;
    }

    String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
