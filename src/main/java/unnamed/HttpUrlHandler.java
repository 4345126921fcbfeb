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
        WebRequest wr = new WebRequest();
        wr.title="";
        wr.url=url;
            PageRouter.openWebPage(wr);
        return true;
    }
}
