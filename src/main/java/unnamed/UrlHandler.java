package unnamed;

import java.util.Map;

/**
 * Description: base interface of url handlers
 */
public interface UrlHandler {
    /**
     * check if the url is handleable
     * @param url target url
     * @return yes or no
     */
    boolean canHandle(String url);

    /**
     * handle the url
     * @param url target url
     * @param params url's query parameters
     * @return succeeded or not
     */
    boolean handle(String url, Map<String, String> params);
}
