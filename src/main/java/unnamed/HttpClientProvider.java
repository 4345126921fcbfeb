/*
 * Provides the app's single OkHttpClient and keeps WebView cookies in step with it. The client is
 * built lazily with timeouts, a network interceptor that adds HeaderManager's headers, and a
 * cookie jar backed by CookieStorage. When the app is debuggable, body logging and Stetho are
 * added too. syncCookies copies that jar's cookies for a base URI into the WebView cookie store.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientProvider {
    private static final String packageName = AppSettings.PACKAGE_NAME;
    /**
     * Volatile so that the double-checked lazy init in getClient publishes a fully built client to
     * other threads.
     */
    private static volatile OkHttpClient client;

    private HttpClientProvider() {
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    // Logging is decided once, from WindowStyler, when the client is first
                    // built.
                    final boolean logAllowed = WindowStyler.isDebuggable(GeziApplicationLike.getAppContext());
                    client = newClientBuilder(logAllowed).build();
                }
            }
        }
        return client;
    }

    /**
     * OkHttpClient构造器设定
     * @param logEnable 是否开启logger
     */
    private static OkHttpClient.Builder newClientBuilder(boolean logEnable) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS)
               .readTimeout(30, TimeUnit.SECONDS)
               .addNetworkInterceptor(new Interceptor() {
                   @Override
                   public Response intercept(Chain chain) throws IOException {
                       Request originalRequest = chain.request();
                       final Request.Builder requestBuilder = originalRequest.newBuilder();
                       // Headers are set with header(), which replaces any value the caller set
                       // for the same name.
                       HeaderManager.getInstance().applyHeaders(new HeaderManager.HeaderVisitor() {
                           @Override
                           public void visit(String key, String value) {
                               // OkHttp rejects header values that contain non-ASCII characters,
                               // so those characters are stripped; e.g. a channel "渠道A" is sent as
                               // "A".
                               String result = value.replaceAll("[^\\x00-\\x7F]", "");
                               requestBuilder.header(key, result);
                           }
                       });
                       // Rebuilds the request with its original method and body, so only the
                       // headers change.
                       Request requestWithUserAgent = requestBuilder.method(originalRequest.method(), originalRequest.body())
                                                                    .build();
                       return chain.proceed(requestWithUserAgent);
                   }
               });

        CookieStorage cookieStorage = new CookieStorage();
        // ACCEPT_ALL keeps cookies from any host; JavaNetCookieJar bridges the java.net store to
        // OkHttp.
        CookieManager cookieManager = new CookieManager(cookieStorage, CookiePolicy.ACCEPT_ALL);
        builder.cookieJar(new JavaNetCookieJar(cookieManager));

        // The logging interceptors are added after the header interceptor, so they see the final
        // headers. BODY logs full request and response bodies.
        if (logEnable) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(logInterceptor);
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        return builder;
    }

    /**
     * baseUri must have a scheme and a host. Only those two are used, so cookies are loaded for
     * that host's root path on the scheme's default port.
     */
    public static void syncCookies(WebView webView, final Uri baseUri) {
        CookieSyncManager.createInstance(webView.getContext());
        // On Lollipop and later, third-party cookies are enabled and session cookies are cleared,
        // with the asynchronous result logged. Earlier versions only turn on cookie acceptance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            android.webkit.CookieManager.getInstance().removeSessionCookies(new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    logResult((Boolean) value);
                }

                public void logResult(Boolean value) {
                    GSLog.error("removeSessionCookies result ->" + value);
                }
            });
        } else {
            android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        }

        HttpUrl url = new HttpUrl.Builder().scheme(baseUri.getScheme()).host(baseUri.getHost()).build();
        List<Cookie> cookies = HttpClientProvider.getClient().cookieJar().loadForRequest(url);
        for(Cookie cookie : cookies) {
            if(null != cookie) {
                GSLog.warn("cookie:" + cookie.name() + ", domain:" + cookie.domain());
                // Each cookie is written in its Set-Cookie form against the host URL.
                android.webkit.CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
            }

        }

        // Flushes to persistent storage so the WebView sees the cookies; before Lollipop,
        // CookieSyncManager.sync plays that role.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }
}
