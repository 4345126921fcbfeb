/*
 * Fills a ribbon shape, whose top and bottom edges curve, with a diagonal two-colour gradient.
 * Each setBounds rebuilds both the gradient and the path from the new width and height, and draw
 * only fills the cached path. Alpha and colour filter go to the single paint and trigger a redraw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.util.HashMap;

public class RibbonDrawable extends Drawable {
    final int startColor, endColor;
    Paint paint;
    Path path;

    /**
     * Preset start and end colour pairs, keyed by a one-letter style name.
     */
    static HashMap<String, ColorPair> COLOR_STYLES = new HashMap<>(4);
    static {
        COLOR_STYLES.put("A", new ColorPair(0xffaae0ff, 0xff78caf8));
        COLOR_STYLES.put("B", new ColorPair(0xfffdcf8b, 0xfffba671));
        COLOR_STYLES.put("C", new ColorPair(0xff7ea8ea, 0xff5c88cf));
        COLOR_STYLES.put("D", new ColorPair(0xffa0e6c9, 0xff68d8aa));
    }

    public RibbonDrawable(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;

        initPaint();
    }


    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateGradient();
    }

    private void updateGradient() {
        Rect b = getBounds();
        int width = b.width();
        int height = b.height();

        // The gradient runs corner to corner, from (0, 0) to (width, height), and is mirrored
        // beyond that.
        Shader shader = new LinearGradient(0, 0, width, height, startColor, endColor, Shader.TileMode.MIRROR);
        paint.setShader(shader);

        // The integer shifts give a quarter and a half of the height and half the width,
        // truncated. A height of 90 gives 22 and 45, so the bottom edge's ends sit at y 67.
        float q2h = height >> 2;
        float hh = height >> 1;
        float hw = width >> 1;

        // The path spans x 0 to width between y q2h and hh + q2h. The top curve is pulled up
        // toward (hw, 0) and the bottom curve down toward (hw, height). Its coordinates start at
        // 0, not at the bounds' left and top.
        path.reset();
        path.moveTo(0, q2h);
        path.cubicTo(0, q2h, hw, 0, width, q2h);
        path.lineTo(width, hh + q2h);
        path.cubicTo(width, hh + q2h, hw, height, 0, hh + q2h);
        path.lineTo(0, q2h);
    }


    private void initPaint() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0xFF);

        // The path stays empty until the first setBounds.
        path = new Path();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Alpha decides the opacity only when no transfer mode is set: alpha 0 is transparent, 255
        // is opaque, and any other value is translucent.
        if(paint != null && (paint.getXfermode() == null)) {
            final int alpha = paint.getAlpha();
            if(alpha == 0) return  PixelFormat.TRANSPARENT;
            if(alpha == 0xFF) return  PixelFormat.OPAQUE;
        }
        return PixelFormat.TRANSLUCENT;
    }

    static class ColorPair {
        int startColor, endColor;

        public ColorPair(int startColor, int endColor) {
            this.startColor = startColor;
            this.endColor = endColor;
        }
    }

}
