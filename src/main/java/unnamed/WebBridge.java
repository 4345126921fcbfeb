/*
 * Declares what a page bridge supplies: a payload, a URL allow check and a title.
 */
package unnamed;

public interface WebBridge {

    Object getPayload();

    boolean isAllowed(String url);

    String getTitle();

}
