/*
 * Draws a rounded rectangle with an optional fill and stroke, building its path in setBounds and
 * reusing it in draw. When strokeInside is set, the path is inset by half the stroke so the stroke
 * stays within the bounds. setStrokeWidth rebuilds the path by calling setBounds again with the
 * stored bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class RoundRectDrawable extends Drawable {
    /**
     * The bounds as last passed to setBounds, before any stroke inset, so repeated rebuilds never
     * shrink the rectangle twice.
     */
    private int left, top, right, bottom;
    private int topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius;
    private int strokeWidth = 0;

    private int fillColor;
    /**
     * The default stroke colour; a stroke is drawn only once strokeWidth is above 0.
     */
    private int strokeColor = Color.CYAN;

    private final boolean strokeInside;

    private Path path;
    private final Paint paint;

    public RoundRectDrawable(int radius, boolean strokeInside) {
        super();
        setRadius(radius);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokeInside = strokeInside;
    }


    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        setBounds(left, top, right, bottom);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Only stores the radii. The path picks them up at the next setBounds, so a change made after
     * the bounds are set shows only after setBounds or setStrokeWidth runs.
     */
    public void setRadius(int radius) {
        bottomRightRadius = radius;
        bottomLeftRadius = radius;
        topRightRadius = radius;
        topLeftRadius = radius;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        if (strokeInside) {
            // Integer division: a stroke of 5 insets each side by 2. Example: bounds (0, 0, 100,
            // 50) with stroke 4 give a path from (2, 2) to (98, 48).
            int stroke = strokeWidth / 2;
            left += stroke;
            top += stroke;
            right -= stroke;
            bottom -= stroke;
        }
        // A new path is built each time, and draw needs at least one setBounds first because path
        // starts out null.
        path = new Path();
        path.moveTo(left + topLeftRadius, top);
        path.lineTo(right - topRightRadius, top);
        // Each corner arc sits in a square of side twice its radius. With radius 10 on the inset
        // rectangle above, the top edge runs from x 12 to 88.
        path.arcTo(new RectF(right - topRightRadius * 2, top,
                        right, top + topRightRadius * 2),
                -90f, 90f);
        path.lineTo(right, bottom - bottomRightRadius);
        path.arcTo(new RectF(right - bottomRightRadius * 2,
                        bottom - bottomRightRadius * 2, right, bottom),
                0, 90f);
        path.lineTo(left + bottomLeftRadius, bottom);
        path.arcTo(new RectF(left, bottom - bottomLeftRadius * 2,
                        left + 2 * bottomLeftRadius,
                        bottom), 90f, 90f);
        path.lineTo(left, top + topLeftRadius);
        path.arcTo(new RectF(left, top, left + topLeftRadius * 2,
                        top + topLeftRadius * 2),
                180f, 90f);
        path.close();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Colour 0, the default for fillColor, means no fill.
        if (fillColor != 0) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        }

        // Drawn after the fill, so the stroke covers the fill's edge; half of its width falls
        // outside the path.
        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, paint);
        }

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter filter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
