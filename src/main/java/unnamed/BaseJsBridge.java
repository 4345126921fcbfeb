package unnamed;

/**
 * Base of the objects a page reaches as a JavaScript interface; the bridges declare their
 * {@code @JavascriptInterface} methods themselves.
 */
public abstract class BaseJsBridge {
}
