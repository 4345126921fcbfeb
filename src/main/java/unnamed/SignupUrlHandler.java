/*
 * Turns "dl" links whose first path segment is "signup" into login or register callbacks, chosen
 * by the "type" parameter.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public class SignupUrlHandler implements UrlHandler {

    public interface SignupCallback{
        void onLogin();
        void onRegister();
    }

    private SignupCallback callback;

    public SignupUrlHandler(SignupCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean canHandle(String url) {
        Uri uri = Uri.parse(url);
        // Only host and path are checked, so a url of any scheme with that shape matches.
        return "dl".equals(uri.getHost()) && !uri.getPathSegments().isEmpty() && uri.getPathSegments().get(0).equals("signup");
    }

    @Override
    public boolean handle(String url, Map<String, String> params) {
        boolean handled;
        // Without a "type" key nothing is called and false is returned; any type other than
        // "register" means login.
        if(handled = (params != null && params.containsKey("type"))){
            if("register".equals(params.get("type"))){
                callback.onRegister();
           }else{
                callback.onLogin();
            }
        }
        return handled;
    }
}
