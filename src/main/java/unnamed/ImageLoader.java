/*
 * Callers reach the implementation through getInstance, which returns
 * GlideImageLoader.getInstance(); the overloads differ by placeholder resource, target size and
 * whether a callback reports the outcome.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads images into views or as bitmaps.
 */
public interface ImageLoader {

    static ImageLoader getInstance() {
        return GlideImageLoader.getInstance();
    }

    void display(ImageView imageView, String url);

    void display(ImageView imageView, String url, int defaultResId);

    Bitmap loadBitmap(String url, int width, int height);

    void load(String url, ImageLoadCallback callback);

    void load(String url, int width, int height, ImageLoadCallback callback);
}
