// Stand-in for the qiyukf (Unicorn) customer-service SDK's UnicornImageLoader (no registry serves
// the SDK): the app's image loader the SDK would fetch avatars and pictures with.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
