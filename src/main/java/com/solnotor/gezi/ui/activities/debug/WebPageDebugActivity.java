/*
 * Debug screen that hosts a GZWebView. On creation it loads a bundled raw HTML page into the
 * WebView, and a URL typed into the title field loads when the menu is tapped. JavaScript console
 * output goes to GSLog at the matching level. Page scripts reach a JsBridge, exposed as
 * nativeCommon, that can close the screen, load a randomly coloured test page, show a login
 * dialog, launch intent URIs, open URLs externally and clear history. Key presses step back
 * through the WebView history before falling through to the default handling.
 */
package com.solnotor.gezi.ui.activities.debug;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.R;
import com.solnotor.gezi.sys.web.GZWebView;
import com.solnotor.gezi.ui.fragments.LoginFragment;
import com.solnotor.gezi.view.CleanableEditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.Locale;

import unnamed.AppConfig;
import unnamed.LoadingBarActivity;
import unnamed.HttpClientProvider;
import unnamed.SchemeWebViewClient;
import unnamed.WebViewConfigurator;

public class WebPageDebugActivity extends LoadingBarActivity {
    @BindView(R.id.web_title)
    CleanableEditText mTitle;
    @BindView(R.id.menu)
    TextView menu;
    @BindView(R.id.container)
    FrameLayout mContainer;

    @BindView(R.id.back)
    ImageView back;

    /**
     * Created once with the activity and reused whenever initWebView builds a new WebView; its
     * needSafeCard flag comes from the launching intent.
     */
    private SchemeWebViewClient webViewClient = new SchemeWebViewClient();

    private GZWebView webView;

    /**
     * HTML read from the raw resource; it is empty when reading fails.
     */
    private String html;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_debug);
        ButterKnife.bind(this);
        initWebView();
    }

    /**
     * Can be called repeatedly: an existing WebView has its children removed and is destroyed
     * before a new one is built with the application context.
     */
    protected void initWebView(){
        if (webView != null){
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        webView = new GZWebView(GeziApplicationLike.getAppContext());
        menu.setVisibility(View.VISIBLE);
        menu.setClickable(true);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mTitle.getText().toString();
                if (!url.startsWith("http")){
                    url = "http://" + url;
                }
                GSLog.warn("url:" + url);
                webView.loadUrl(url);
            }
        });
        webView.setWebViewClient(webViewClient);
        WebViewConfigurator.configure(webView);
        // The title and progress callbacks only defer to the superclass; console messages are
        // routed to GSLog.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Produces output such as "x is undefined--(line:12 of page.js )".
                String msg = String.format(Locale.ENGLISH, "%s--(line:%d of %s )", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                // Each console level maps to the GSLog level of the same name; levels not listed
                // are not logged, and the superclass result is returned in every case.
                switch (consoleMessage.messageLevel()) {
                    case TIP:
                        GSLog.info(msg);
                        break;
                    case LOG:
                        GSLog.verbose(msg);
                        break;
                    case WARNING:
                        GSLog.warn(msg);
                        break;
                    case ERROR:
                        GSLog.error(msg);
                        break;
                    case DEBUG:
                        GSLog.debug(msg);
                        break;
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // nativeCommon is the name page scripts call, including the buttons generated in
        // loadNewDebugPage.
        webView.addJavascriptInterface(new JsBridge(),"nativeCommon");
        // A missing extra defaults to false.
        boolean needSafeCard = getIntent().getBooleanExtra("PAGE_FROM_LOGIN",false);
        webViewClient.needSafeCard = needSafeCard;
        // Clearing the container first makes a rebuilt WebView replace the previous one instead of
        // stacking on top of it.
        mContainer.removeAllViews();
        mContainer.addView(webView);
        //获取html
        try {
            InputStreamReader inputReader = new InputStreamReader( getResources().openRawResource(R.raw.demo4),"UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            html = "";
            // readLine drops line terminators, so the lines are joined without newlines.
            while (( line = bufReader.readLine()) != null){
                byte[] bytes = line.getBytes();
                String newLine = new String(bytes,"UTF-8");
                html += newLine;
            }
        } catch (Exception e) {
            e.printStackTrace();
            html = "";
        }
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The base URL serves as the origin of the inline HTML and resolves its relative links;
        // UTF-8 is the content encoding.
        webView.loadDataWithBaseURL("http://www.debug-host.example",html,"text/html","UTF-8",null);
    }

    public void closePage(){
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is not checked: while the WebView has history, any key goes back and is
        // consumed; otherwise the default handling runs.
        if (webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class JsBridge{
        @JavascriptInterface
        public void close(){
            closePage();
        }

        @JavascriptInterface
        public void loadNewDebugPage(){
            // Three channels of 0 to 254 each are packed into 0xRRGGBB; for 200, 100 and 50 this
            // gives 0xC86432, which %x formats as "c86432".
            final int color = (int)(Math.random() * 255) << 16 | (int)(Math.random() * 255) << 8 | (int)(Math.random() * 255);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String htmlData = "<html><head></head><body bgcolor=\"#"+String.format("%x",color)+"\"><input type=\"button\" name=\"click\" onclick=\"nativeCommon.loadNewDebugPage()\" /><\br><input type=\"button\" value=\"clear\" onclick=\"window.nativeCommon.clearHistory()\" /></body></html>";
                    GSLog.debug("htmlData",htmlData);
                    // loadData treats its content as URL-encoded, so the '#' before the colour is
                    // escaped as "%23" and is not read as a fragment marker.
                    webView.loadData(htmlData.replace("#", "%23"),"text/html","utf-8");
                }
            });
        }

        @JavascriptInterface
        public void popupLoginDialog(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fm = getFragmentManager();
                    Bundle args = new Bundle();
                    // close_able is passed in the arguments. After a successful login, cookies are
                    // synced into this WebView for the base URI; cancelling does nothing.
                    args.putBoolean("close_able",true);
                    LoginFragment loginFragment = LoginFragment.newInstance(args);
                    loginFragment.setListener(new LoginFragment.LoginListener() {
                        @Override
                        public void onLoginResult(boolean success) {
                            if (success){
                                HttpClientProvider.syncCookies(webView, AppConfig.getBaseUri());
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    loginFragment.show(fm,"login");
                }
            });

        }

        @JavascriptInterface
        public boolean openIntent(String url, final String fallbackUrl){
            Intent lastIntent = null;
            boolean isSchemeUrl = false;
            boolean isFragFormatUrl = false;
            // "intent:" URIs are parsed with URI_INTENT_SCHEME and strings starting with
            // "#Intent;" with flags 0. Any other string builds no intent, and the method returns
            // false.
            if (url.startsWith("intent:")){
                isSchemeUrl = true;
                isFragFormatUrl = true;
            }else if(url.startsWith("#Intent;")){
                isSchemeUrl = true;
            }
            if (isSchemeUrl){
                try {
                    lastIntent = Intent.parseUri(url, isFragFormatUrl ? Intent.URI_INTENT_SCHEME : 0);
                    // Adding BROWSABLE and clearing the component and selector leaves the intent
                    // to be resolved only by its action, data and categories.
                    lastIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    lastIntent.setComponent(null);
                    lastIntent.setSelector(null);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            if (lastIntent != null) {
                // setFlags replaces any flags parsed from the URI. NEW_TASK is required because
                // the start goes through the application context rather than an activity.
                lastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GeziApplicationLike.getAppContext().startActivity(lastIntent);
                // After the launch, the UI thread clears the history and loads fallbackUrl into
                // the page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null){
                            webView.clearHistory();
                            webView.loadUrl(fallbackUrl);
                        }
                    }
                });
            }
            // True when an intent was built and started; a parse failure leaves lastIntent null
            // and returns false.
            return lastIntent != null;
        }


        @JavascriptInterface
        public boolean openUrl(String url){
            // Any URL is wrapped in a chooser, and true is returned without checking whether some
            // app can handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "打开连接"));
            return  true;
        }

        @JavascriptInterface
        public boolean clearHistory(){
            GSLog.warn("clearHistory");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null){
                        webView.clearHistory();
                    }
                }
            });
            // Evaluated on the calling thread before the posted clearHistory runs, so true only
            // means a WebView existed when the call was made.
            return webView != null;
        }
    }


}
