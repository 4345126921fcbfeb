/*
 * Wraps another WebViewClient and forwards each WebView callback to it, so the wrapped client
 * receives events while this class decides how its answer combines with the platform default. URL
 * overrides are honoured when either the wrapped client or the default asks for them. Callbacks
 * tied to newer API levels are passed on only on devices that have them. The wrapped client is
 * fixed at construction and must be non-null, which lets every method call it without checks.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DelegatingWebViewClient extends WebViewClient {
    private WebViewClient innerClient;

    public DelegatingWebViewClient(WebViewClient innerClient){
        // Failing fast here keeps a missing client from surfacing later as a crash inside a
        // WebView callback.
        if(innerClient == null){
            throw new IllegalArgumentException("innerClient must not be null!");
        }
        this.innerClient = innerClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The inner client is asked first, and the default answer decides only when it declines. A
        // true from either keeps the WebView from loading the url.
        return innerClient.shouldOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The platform calls the request-based overload only from Android N on; on older levels
        // the default answer is used without asking the wrapped client.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return innerClient.shouldOverrideUrlLoading(view, request) || super.shouldOverrideUrlLoading(view, request);
        }else{
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        innerClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        innerClient.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        innerClient.onLoadResource(view, url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            innerClient.onPageCommitVisible(view, url);
        }
        // Unlike the other callbacks, the default implementation also runs here, after the wrapped
        // client.
        super.onPageCommitVisible(view, url);
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Whatever the wrapped client returns is used as is; null lets the WebView load the
        // resource itself.
        return innerClient.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // On older devices the request overload falls back to the default, which skips the wrapped
        // client.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return innerClient.shouldInterceptRequest(view, request);
        }else{
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Deprecated
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        innerClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        innerClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Below Android M this error callback is dropped; the deprecated int-code overload above
        // still forwards there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            innerClient.onReceivedError(view, request, error);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            innerClient.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        innerClient.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        innerClient.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The wrapped client alone decides whether to proceed or cancel on the SSL error; no
        // default runs.
        innerClient.onReceivedSslError(view, handler, error);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            innerClient.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        innerClient.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // The wrapped client's answer alone decides whether the key event is kept from the
        // WebView.
        return innerClient.shouldOverrideKeyEvent(view, event);
    }

    @Deprecated
    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        innerClient.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        innerClient.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        innerClient.onReceivedLoginRequest(view, realm, account, args);
    }
}
