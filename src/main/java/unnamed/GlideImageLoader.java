/*
 * Implements ImageLoader on top of Glide. The display methods load a URL into an ImageView with
 * full disk caching, loadBitmap fetches a decoded bitmap synchronously, and the two load methods
 * deliver a bitmap asynchronously to an optional callback. Every request goes through Glide.with
 * on the context given at construction. getInstance lazily creates one shared loader on
 * AppContext.get(), while the public constructor builds an independent loader on any context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenmero.lib_core.GSLog;

import java.util.concurrent.ExecutionException;

public class GlideImageLoader implements ImageLoader {

    private static GlideImageLoader instance;

    private Context context;

    public GlideImageLoader(Context context) {
        this.context = context;
    }

    /**
     * The shared loader, on the application context.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            instance = new GlideImageLoader(AppContext.get());
        }
        return instance;
    }

    @Override
    public void display(ImageView imageView, String url) {
        // DiskCacheStrategy.ALL keeps both the source data and the transformed result in Glide's
        // disk cache.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void display(ImageView imageView, String url, int defaultResId) {
        // The placeholder resource is shown in the view while the request is running.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResId)
                .into(imageView);
    }

    @Override
    public Bitmap loadBitmap(String url, int width, int height) {
        try {
            // into(width, height) returns a future target, and get() blocks the calling thread
            // until the bitmap is decoded or the load fails.
            return Glide
                    .with(context)
                    .load(url)
                    .asBitmap()
                    .into(width, height)
                    .get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure yields no bitmap
        }
        // Reached after any failure or interruption, so callers must handle a null bitmap.
        return null;
    }

    @Override
    public void load(final String url, final ImageLoadCallback callback) {
        // onStart runs before the request is even started, so it comes before onSuccess or
        // onFailure for the same URL.
        if (callback != null) callback.onStart(url);
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        GSLog.trace();
                        if (callback != null) callback.onFailure(url);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        GSLog.trace();
                        if (callback != null) callback.onSuccess(url, resource);
                    }
                });
    }

    @Override
    public void load(final String url, int width, int height, final ImageLoadCallback callback) {
        if (callback != null) callback.onStart(url);
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        GSLog.trace();
                        if (callback != null) callback.onFailure(url);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        GSLog.trace();
                        if (callback != null) callback.onSuccess(url, resource);
                    }
                });
    }
}
