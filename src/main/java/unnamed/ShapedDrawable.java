/*
 * Shows a wrapped drawable cut to a Shape. The drawable is rendered once into a bitmap the size of
 * the bounds, the bitmap becomes a BitmapShader on the paint, and draw fills the shape with that
 * paint. Bounds changes and setDrawable size the drawable and shape to a box with its origin at 0
 * and rebuild the bitmap. The bitmap is a snapshot, so later changes inside the wrapped drawable
 * show only after the next rebuild.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.NonNull;

public class ShapedDrawable extends Drawable {
    private Shape shape;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;

    private Bitmap cachedBitmap;
    private Canvas cacheCanvas;


    public ShapedDrawable(Drawable drawable, Shape shape) {
        this.drawable = drawable;
        this.shape = shape;

        paint.setStyle(Paint.Style.FILL);
        // The shape shows this white until a bitmap shader is set, for example while drawable is
        // null.
        paint.setColor(0xFFFFFFFF);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // The drawable is sized before the cache is rebuilt so the bitmap holds it at the current
        // size, from the bitmap's origin as in onBoundsChange. Passing null throws here.
        this.drawable.setBounds(0, 0, getBounds().width(), getBounds().height());
        rebuildCache();
        invalidateSelf();
    }


    @Override
    public void onBoundsChange(Rect bounds) {
        if(drawable !=  null) {
            drawable.setBounds(0,0, bounds.width(),bounds.height());
        }
        if(shape != null) {
            shape.resize(bounds.width(), bounds.height());
        }
        rebuildCache();
    }

    private void rebuildCache() {
        if(drawable == null || shape == null) return;
        if(cachedBitmap != null) {
            // The old bitmap is recycled before it is replaced.
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        // A zero width or height becomes 1, because Bitmap.createBitmap rejects sizes of zero.
        cachedBitmap = Bitmap.createBitmap(getBounds().width() == 0? 1 : getBounds().width(), getBounds().height() == 0? 1 : getBounds().height(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cachedBitmap);
        drawable.draw(cacheCanvas);

        // REPEAT tiles the bitmap wherever the shape reaches past it.
        paint.setShader(new BitmapShader(cachedBitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT));
    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        if(shape != null) {
            canvas.save();
            // The shape and the shader both use coordinates starting at 0, so the canvas is moved
            // to the bounds' corner instead.
            canvas.translate(getBounds().left, getBounds().top);
            shape.draw(canvas, paint);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Paint alpha also scales the shader's colours.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
