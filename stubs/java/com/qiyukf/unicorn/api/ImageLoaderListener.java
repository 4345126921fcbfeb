// Stand-in for the qiyukf (Unicorn) customer-service SDK's ImageLoaderListener (no registry serves
// the SDK): hears how an UnicornImageLoader.loadImage ended.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
