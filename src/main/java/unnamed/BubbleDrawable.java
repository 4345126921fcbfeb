/*
 * Draws a rectangle with its own radius at each corner, filled with one colour and/or outlined
 * with a stroke. setBounds records the raw bounds and rebuilds the outline path; draw fills and
 * strokes that same path. With strokeInside, the path is inset by half the stroke width so the
 * whole stroke falls inside the bounds. Radius and fill changes are only stored, so the new
 * corners take effect on the next setBounds. setStrokeWidth calls setBounds itself.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BubbleDrawable extends Drawable {
    private final Paint paint;

    private final boolean strokeInside;
    private int fillColor;
    private int strokeWidth = 0;
    private int strokeColor = 0xFF00FFFF;

    // 仅用于计算坐标
    private int top;
    /**
     * Raw bounds from the last setBounds call, before any stroke inset. setStrokeWidth uses them
     * to rebuild the path with the same bounds.
     */
    private int left;
    private int right;
    private int bottom;

    // cornerRadius
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomRightRadius;
    private int bottomLeftRadius;

    /**
     * Built only in setBounds. draw uses it for both the fill and the stroke.
     */
    private Path path;

    public BubbleDrawable(int cornerRadius, boolean strokeInside) {
        setCornerRadius(cornerRadius);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokeInside = strokeInside;
    }

    public BubbleDrawable(boolean strokeInside) {
        this(0, strokeInside);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;

        // Rebuilds the path so that the half-stroke inset matches the new width.
        setBounds(left, top, right, bottom);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Only stores the radii; the path keeps its old corners until setBounds runs again.
     */
    public void setCornerRadius(int cornerRadius) {
        topLeftRadius = bottomRightRadius = bottomLeftRadius = topRightRadius = cornerRadius;
    }

    /**
     * Argument order is top-left, top-right, bottom-left, bottom-right, which differs from the
     * clockwise order the path uses.
     */
    public void setCornerRadii(int topLeftRadius, int topRightRadius, int bottomLeftRadius, int bottomRightRadius) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        if (strokeInside) {
            // Example: strokeWidth 4 with bounds (0,0,100,50) gives a path on (2,2,98,48). A
            // centred 4px stroke then covers 0..4 at the left edge and stays inside. Odd widths
            // round down: width 3 gives an offset of 1.
            final int strokeOffset = strokeWidth / 2;
            left += strokeOffset;
            top += strokeOffset;
            right -= strokeOffset;
            bottom -= strokeOffset;
        }
        // The outline is traced clockwise, starting just after the top-left corner. Each arcTo
        // uses a 2r-sided square in its corner and sweeps 90 degrees, starting at -90, 0, 90 and
        // 180 in turn.
        path = new Path();
        path.moveTo(left + topLeftRadius, top);
        path.lineTo(right - topRightRadius, top);
        path.arcTo(new RectF(right - topRightRadius * 2, top, right, top + topRightRadius * 2), -90, 90);
        path.lineTo(right, bottom - bottomRightRadius);
        path.arcTo(new RectF(right - bottomRightRadius * 2, bottom - bottomRightRadius * 2, right, bottom), 0, 90);
        path.lineTo(left + bottomLeftRadius, bottom);
        path.arcTo(new RectF(left, bottom - bottomLeftRadius * 2, left + bottomLeftRadius * 2, bottom), 90, 90);
        path.lineTo(left, top + topLeftRadius);
        path.arcTo(new RectF(left, top, left + topLeftRadius * 2, top + topLeftRadius * 2), 180, 90);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        // A fill colour of 0 (fully transparent) skips the fill pass. A stroke width of 0 or less
        // skips the stroke pass.
        if (fillColor != 0) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);
        }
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
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent no matter which colours are set.
        return PixelFormat.TRANSLUCENT;
    }
}
