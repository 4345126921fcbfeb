/*
 * A WebView that shows one Java object to page script under a name taken from a WebBridge, and
 * turns calls on a Java interface into script calls run in the loaded page. It also wraps any
 * WebViewClient it is given, so URLs the bridge accepts are taken by the view and never loaded.
 * The bridge field ties the two together: it is read when interfaces are swapped and on every URL
 * the page tries to load.
 */
package com.solnotor.gezi.sys.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmero.lib_core.GSLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

import unnamed.DelegatingWebViewClient;
import unnamed.WebBridge;

public class GZWebView extends WebView {
    /**
     * The provider now registered; it is kept so its title can be removed when it is replaced, and
     * it is asked about each URL.
     */
    private WebBridge bridge;

    public GZWebView(Context context) {
        super(context);
    }


    public GZWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GZWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The old title is removed before the new one is added, so only one name is ever left
     * registered; passing null just removes the current one.
     */
    public void setJavascriptInterfaceProvider(WebBridge interfaceProvider) {
        if (this.bridge != null) {
            removeJavascriptInterface(this.bridge.getTitle());
        }
        this.bridge = interfaceProvider;
        if (bridge != null) {
            addJavascriptInterface(interfaceProvider.getPayload(),
                    interfaceProvider.getTitle());
        }
    }

    /**
     * Every call on the returned proxy is turned into a script statement, e.g. show("a", 3)
     * becomes show("a",3); and run in the page. The proxy always returns null, so interface
     * methods must return void or an object type, since a primitive return type fails on unboxing.
     */
    public <T> T getJsService(Class<T> clazz) {
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String methodName = method.getName();
                GSLog.debug("methodName",methodName);
                StringBuilder builder = new StringBuilder();
                builder.append(methodName).append("(");
                if (args != null && args.length > 0) {
                    for (int i = 0; i < args.length; i++) {
                        Object object = args[i];
                        if (object.getClass() == boolean.class
                                || object.getClass() == Boolean.class) {
                            builder.append((boolean) object ? "true" : "false");
                        } else if (object.getClass().isPrimitive()) {
                            builder.append(object + "");
                        } else if (object instanceof String) {
                            // A string goes in as a quoted, escaped script literal.
                            builder.append(JSONObject.quote((String) object));
                        } else {
                            builder.append(object);
                        }
                        if (i != args.length - 1) {
                            builder.append(',');
                        }
                    }
                }
                builder.append(");");
                // From KitKat on the script is run with no result callback; older versions run it
                // as a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(builder.toString(), null);
                } else {
                    loadUrl(builder.insert(0, "javascript:").toString());
                }
                GSLog.debug("call:"+builder.toString());

                return null;
            }
        });
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new DelegatingWebViewClient(client){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the URL was handled, so URLs the bridge accepts
                // are never loaded; all others go to the wrapped client.
                if (bridge != null && bridge.isAllowed(url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

    }

}
