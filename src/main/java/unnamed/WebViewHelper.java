/*
 * Sets up a WebView around one WebViewListener. The controller installs a navigation client
 * layered over SchemeWebViewClient, applies WebViewConfigurator, then adds a chrome client and the
 * nativeCommon JavaScript bridge with its URL handlers. Page, title, progress, error and bridge
 * events are all posted through a Handler to the thread that created the controller.
 * shouldOverrideUrl and getBarHeight are answered directly on the calling thread. load syncs
 * cookies again before every page load.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.sys.web.JsConsoleLog;

/**
 * 用于简化使用WebView
 */
public class WebViewHelper {

    /**
     * One instance per WebView. setupClients runs once in the constructor and replaces any client
     * or same-named bridge already set on that WebView.
     */
    public static class WebViewController {

        private Handler handler;

        private WebView webView;
        private WebViewListener listener;

        /**
         * Handles the gezi and tel routing and is wrapped by the client installed in setupClients.
         */
        private WebViewClient pageClient = new SchemeWebViewClient();

        public WebViewController(WebView webView, WebViewListener listener) {
            this.webView = webView;
            this.listener = listener;
            // new Handler() binds to this thread's Looper, so the controller must be created on
            // the main thread or another looper thread.
            this.handler = new Handler();

            setupClients();
        }

        private void setupClients() {
            webView.setWebViewClient(new DelegatingWebViewClient(pageClient) {

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    GSLog.info(url);

                    // The listener is asked first, and only if it declines does the wrapped client
                    // decide. As in SchemeWebViewClient, the check is split by API level so each
                    // navigation is asked once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        return listener.shouldOverrideUrl(view, url) || super.shouldOverrideUrlLoading(view, url);
                    else return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        return listener.shouldOverrideUrl(view, request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
                    else return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // Posted, so the listener runs after this WebView callback has returned, in
                    // the order the events arrived.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPageStarted(view, url, favicon);
                        }
                    });

                }

                @Override
                public void onPageFinished(final WebView view, final String url) {
                    super.onPageFinished(view, url);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPageFinished(view, url);
                        }
                    });
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Below Android M only this overload reports; from M on the request form
                    // reports, so one failure is never reported twice.
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        reportError(view, failingUrl);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    // Only the page itself failing is an error of the page; a failed image or script is not.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                        reportError(view, request.getUrl().toString());
                    }
                }
            });

            // Runs after the client is set and before the bridge is added. configure also enables
            // JavaScript, which page scripts need to reach the bridge.
            WebViewConfigurator.configure(webView);

            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onReceivedTitle(final WebView view, final String title) {
                    super.onReceivedTitle(view, title);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceivedTitle(view, title);
                        }
                    });
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Console output goes to JsConsoleLog, and returning super's value keeps the
                    // default handling.
                    JsConsoleLog.log(consoleMessage);

                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public void onProgressChanged(final WebView view, final int newProgress) {
                    super.onProgressChanged(view, newProgress);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressChanged(view, newProgress);
                        }
                    });
                }

                // The JavaScript dialog hooks all return the default result unchanged.
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    return super.onJsConfirm(view, url, message, result);
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }

                @Override
                public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                    return super.onJsBeforeUnload(view, url, message, result);
                }
            };

            // Bridge calls arrive on the bridge thread and are passed to the listener on the
            // handler's thread.
            NativeCommonBridge.BridgeListener bridgeListener = new NativeCommonBridge.BridgeListener() {
                @Override
                public void onShare(final String shareJson, final String callback) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onShare(shareJson, callback);
                        }
                    });
                }

                @Override
                public void onClose() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClose();
                        }
                    });
                }

                @Override
                public void onRemoveButton(final String id) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRemoveButton(id);
                        }
                    });
                }

                @Override
                public void onBarColorChanged(final long color) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBarColorChanged(color);
                        }
                    });
                }

                @Override
                public int getBarHeight() {
                    // Answered synchronously, because the page script waits for the number, so the
                    // listener's getBarHeight runs off the UI thread.
                    return listener.getBarHeight();
                }

                @Override
                public void onAddButton(final String json, final String callback, final String payload) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAddButton(json, callback, payload);
                        }
                    });
                }

                @Override
                public void onAddButtonWithExtra(final String json, final String callback, final String payload, final String id) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAddButtonWithExtra(json, callback,payload,id);
                        }
                    });
                }
            };

            // Login and register requests found by SignupUrlHandler reach the listener by the same
            // posted path.
            SignupUrlHandler.SignupCallback signupCallback = new SignupUrlHandler.SignupCallback() {
                @Override
                public void onLogin() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoginRequested();
                        }
                    });
                }

                @Override
                public void onRegister() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRegisterRequested();
                        }
                    });
                }
            };

            NativeCommonBridge commonBridge = new NativeCommonBridge(webView, bridgeListener);
            // Handlers are tried in this order, so a URL claimed by SignupUrlHandler never reaches
            // DeepLinkHandler, HttpUrlHandler or ExternalAppUrlHandler.
            commonBridge.addHandler(new SignupUrlHandler(signupCallback));
            commonBridge.addHandler(new DeepLinkHandler());
            commonBridge.addHandler(new HttpUrlHandler());
            commonBridge.addHandler(new ExternalAppUrlHandler());

            // Page scripts reach the bridge as the global object nativeCommon. The interface takes
            // effect for pages loaded after this call.
            webView.addJavascriptInterface(commonBridge, "nativeCommon");
            webView.setWebChromeClient(webChromeClient);
        }

        public void load(String url) {
            // Cookies are synced again on every load, so cookies set after construction, such as
            // from a login, reach the page.
            HttpClientProvider.syncCookies(webView, AppConfig.getBaseUri());
            webView.loadUrl(url);
        }

        /**
         * Shared by both onReceivedError overloads. Only the failing URL is passed on, not the
         * error code or description.
         */
        private void reportError(final WebView view, final String failingUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceivedError(view, failingUrl);
                }
            });
        }
    }

    /**
     * Every method except shouldOverrideUrl and getBarHeight is called on the controller's handler
     * thread.
     */
    public interface WebViewListener {
        /**
         * Return true to consume the navigation, or false to let the wrapped SchemeWebViewClient
         * decide.
         */
        boolean shouldOverrideUrl(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onProgressChanged(WebView view, int newProgress);

        void onPageFinished(WebView view, String url);

        void onReceivedTitle(WebView view, String title);

        /**
         * From Android M on, only main-frame failures arrive here; before M, every error the older
         * callback reports does.
         */
        void onReceivedError(WebView view, String failingUrl);

        void onBarColorChanged(long color);

        /**
         * Called directly on the JavaScript bridge thread.
         */
        int getBarHeight();

        void onClose();

        void onLoginRequested();

        void onRegisterRequested();

        void onShare(String shareJson, String callback);

        void onRemoveButton(String id);

        void onAddButton(String json, String callback, String payload);

        void onAddButtonWithExtra(String json, String callback, String payload , String id);
    }
}
