/*
 * Hands every http or https url to the in-app web page with an empty title; params are ignored and
 * handling always reports success.
 */
package unnamed;

import com.solnotor.gezi.bean.WebRequest;

import java.util.Map;

public class HttpUrlHandler implements UrlHandler {

    @Override
    public boolean canHandle(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    @Override
    public boolean handle(String url, Map<String, String> params) {
        WebRequest webRequest = new WebRequest();
        webRequest.title="";
        webRequest.url=url;
            PageRouter.openWebPage(webRequest);
        return true;
    }
}
