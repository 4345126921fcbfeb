/*
 * Central place for the app's network endpoints and identity strings. Build values from
 * AppSettings are frozen into constants when the class loads. getBaseUrl picks the server: a
 * saved, switchable host in debug builds, and a fixed production host otherwise. HOST_NAMES lists
 * the switchable hosts with display labels, and resolveUrl turns relative WebView paths into
 * absolute URLs against the current base.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;

import java.util.HashMap;
import java.util.Map;

public final class AppConfig {

    /**
     * Build constants, read once from AppSettings.
     */
    public static final boolean DEBUG = AppSettings.DEBUG;
    public static final String VERSION_NAME = AppSettings.VERSION_NAME;
    public static final int VERSION_CODE = AppSettings.VERSION_CODE;
    public static final String PACKAGE_NAME = AppSettings.PACKAGE_NAME;

    /**
     * Built once at class load from WebView's default agent for the application context, then
     * suffixed with package and version, e.g. "<default agent> com.example.finance.android/1.5.1".
     * HeaderManager sends it as the User-Agent.
     */
    public static final String USER_AGENT = AppConfig.getUserAgent() + " " + AppSettings.PACKAGE_NAME + "/" + AppSettings.VERSION_NAME;

    // hot swap host
    private static Map<String, String> HOST_NAMES = new HashMap<>();

    //测试环境
    static {
        HOST_NAMES.put("https://local.app.example", "本地域名");
        HOST_NAMES.put("http://test.partner.example", "远程域名");
        HOST_NAMES.put("https://api.app.example", "正式内测域名");
        //remote dev server
        for (int i = 11; i <= 20; i++) {
            HOST_NAMES.put("http://192.168.4.44:" + i + "100", "4.44服务器:" + (i - 10));
        }
        HOST_NAMES.put("http://192.168.4.3:20101", "4.44服务器:21");
        HOST_NAMES.put("http://192.168.4.44:21100", "4.44服务器:22");
        HOST_NAMES.put("http://192.168.4.44:22100", "4.44服务器:23");
        HOST_NAMES.put("https://staging.app.example", "远程测试服务器");
    }

    /**
     * Both values are fixed at class load; only calls to getBaseUrl and getApiBaseUrl pick up a
     * host changed later in AppPrefs.
     */
    private static final String API_BASE_URL = getBaseUrl() + "/api/v1/";
    public static final String BASE_URL = getBaseUrl();

    public static Uri getBaseUri() {
        return Uri.parse(getBaseUrl());
    }

    public static String getBaseUrl() {
        String baseURL;
        // In debug builds the host saved in AppPrefs wins and null falls back to the default dev
        // server. A saved host on one particular LAN address is replaced by that default and
        // written back, so later reads skip this rewrite.
        if (AppSettings.DEBUG) {
            baseURL = AppPrefs.getGlobalHost();
            if (null == baseURL) {
                baseURL = "http://192.168.4.44:12100";
            }
            if (baseURL.contains("192.168.1.16")) {
                baseURL = "http://192.168.4.44:12100";
                AppPrefs.setGlobalHost(baseURL);
            }
        } else {
            baseURL = "https://api.app.example";
        }
        return baseURL;
    }

    public static String getApiBaseUrl() {
        return getBaseUrl() + "/api/v1/";
    }


    public static Map<String, String> getHostNames() {
        return HOST_NAMES;
    }


    public static String getUserAgent() {
        return WebSettings.getDefaultUserAgent(GeziApplicationLike.getAppContext());
    }

    /**
     * WebView中可能出现相对路径，将路径标准化转换，如果失败，返回null
     */
    public static String resolveUrl(String url) {
        // Null input or a parse exception yields null. A URL with no host, such as "/news/1", is
        // appended to the base URL as it is, so it needs its own leading slash. A URL with a host
        // comes back re-serialized by Uri.
        if (null != url) {
            try {
                Uri parsedUrl = Uri.parse(url);
                if (TextUtils.isEmpty(parsedUrl.getHost())) {
                    return getBaseUrl() + url;
                }
                return parsedUrl.toString();
            } catch (Exception e) {
                GSLog.error(e);
            }
        }
        return null;
    }

}
