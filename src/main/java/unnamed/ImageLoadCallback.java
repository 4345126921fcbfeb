/*
 * Sends each load event on to two or three hooks of the same meaning that do nothing by default,
 * so a subclass overrides whichever name it uses and the rest stay silent.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Reports one image load. The loader calls onStart, onSuccess and onFailure; each passes the
 * event on to the other names the callers override.
 */
public abstract class ImageLoadCallback {

    public void onStart(String url) {
        onLoadStart(url);
        onLoadingStarted(url);
    }

    /**
     * A success reaches the three success hooks in this order; a subclass that overrides two of
     * them gets the same event twice.
     */
    public void onSuccess(String url, Bitmap bitmap) {
        onLoadSuccess(url, bitmap);
        onLoadComplete(url, bitmap);
        onLoadingComplete(url, bitmap);
    }

    public void onFailure(String url) {
        onLoadFailed(url);
        onLoadingFailed(url);
    }

    public void onLoadStart(String url) {
    }

    public void onLoadSuccess(String url, Bitmap bitmap) {
    }

    public void onLoadComplete(String url, Bitmap bitmap) {
    }

    public void onLoadFailed(String url) {
    }

    public void onLoadingStarted(String url) {
    }

    public void onLoadingComplete(String url, Bitmap bitmap) {
    }

    public void onLoadingFailed(String url) {
    }
}
