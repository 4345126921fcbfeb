/*
 * Fills and optionally strokes a RoundEdgeShape sized to the drawable's bounds. The shape is
 * shrunk by the stroke width and drawn shifted by half of it, so the whole stroke stays inside the
 * bounds. Example: bounds of 100 by 40 with stroke 4 give a 96 by 36 shape drawn at offset 2.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.mitato.lib_core.widget.graphics.shape.RoundEdgeShape;

public class RoundEdgeDrawable extends Drawable {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RoundEdgeShape edgeShape;
    private int fillColor;
    private int strokeColor;

    private float strokeWidth;
    private float strokeOffset;

    public RoundEdgeDrawable(RoundEdgeShape.Direction direction, int edgeWidth, float strokeWidth, int fillColor, int strokeColor) {
        edgeShape = new RoundEdgeShape(direction, edgeWidth);
        this.strokeWidth = strokeWidth;
        this.strokeOffset = this.strokeWidth / 2.0f;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // The shape is resized only here, so it keeps its last size until the bounds change.
        edgeShape.resize(bounds.width() - strokeWidth, bounds.height() - strokeWidth);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        canvas.translate(getBounds().left + strokeOffset, getBounds().top + strokeOffset);
        // A colour of 0 means no fill, so a fully transparent fill colour is skipped.
        if(fillColor != 0) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            edgeShape.draw(canvas, paint);
        }
        // The stroke is drawn after the fill, so it lies on top of the fill's edge.
        if(strokeColor != 0 && strokeWidth > 0.0f) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeWidth(strokeWidth);
            edgeShape.draw(canvas, paint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
