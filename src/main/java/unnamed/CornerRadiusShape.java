/*
 * Builds a closed rounded-rectangle path with its own radius at each corner, and fills or strokes
 * it with the caller's paint. The path is built from the shape's own width and height, so it is
 * rebuilt on every resize, and draw reuses the last one.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.NonNull;

public class CornerRadiusShape extends Shape {
    public float topLeft, topRight;
    public  float bottomLeft, bottomRight;
    private Path path;

    public CornerRadiusShape(float radius) {
        this(radius, radius, radius, radius);
    }

    public CornerRadiusShape(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;

        buildPath();
    }

    /**
     * Each corner is a 90-degree arc in a square of side twice its radius, joined by straight
     * edges, going clockwise from the top-left. Example: width 100 and top-right radius 10 run the
     * top edge to x 90, then arc inside (80, 0, 100, 20) from the top to (100, 10). Changes to the
     * public corner fields take effect only when this runs again.
     */
    public final void buildPath() {
        if(path == null) path = new Path();
        path.reset();
        path.moveTo(topLeft, 0);
        path.lineTo(getWidth() - topRight, 0);
        path.arcTo(new RectF(getWidth() - topRight * 2, 0,
                        getWidth(), topRight * 2),
                -90f, 90f);
        path.lineTo(getWidth(), getHeight() - bottomRight);
        path.arcTo(new RectF(getWidth() - bottomRight * 2,
                        getHeight() - bottomRight * 2, getWidth(), getHeight()),
                0, 90f);
        path.lineTo(bottomLeft, getHeight());
        path.arcTo(new RectF(0, getHeight() - bottomLeft * 2,
                        2 * bottomLeft,
                        getHeight()), 90f, 90f);
        path.lineTo(0, topLeft);
        path.arcTo(new RectF(0,0, topLeft * 2,
                        topLeft * 2),
                180f, 90f);
        path.close();
    }

    @Override
    protected void onResize(float width, float height) {
        // Shape sets its new width and height before calling onResize, so this replaces the path
        // built in the constructor before any resize.
        buildPath();
    }

    @Override
    public void draw(@NonNull Canvas canvas, @NonNull Paint paint) {
        canvas.drawPath(path,paint);
    }
}
