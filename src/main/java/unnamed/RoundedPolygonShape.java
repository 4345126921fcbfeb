/*
 * Draws a regular polygon inscribed in the largest circle centred in the shape's bounds, with the
 * first vertex at twelve o'clock. A positive corners value replaces each outline point with a
 * quadratic curve. Each curve starts and ends a corners fraction of the way toward the
 * neighbouring outline points. Curved mode adds one outline point between each pair of vertices,
 * at cornerRatio times the radius, so the outline has twice as many points. onResize rebuilds the
 * stored path, and draw only paints it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

import java.util.ArrayList;
import java.util.List;

public class RoundedPolygonShape extends Shape {

    // 边数
    private int sides;

    // 顶点圆角
    private float corners;
    // 边圆角
    private boolean curved;

    // 边圆角向圆心方向偏移量
    private float cornerRatio = 0.65f;


    /**
     * Rebuilt in place on each resize; draw paints whatever it last holds, so it is empty before
     * the first resize.
     */
    private Path path;

    /**
     * Filled only by the rounded branch of buildPath with the points handed to the path's curves,
     * and cleared at the start of every rebuild.
     */
    private List<PointF> points;

    public RoundedPolygonShape(int sides, float corners) {
        this(sides, corners, false, -1);
    }

    /**
     * corners must lie in 0 to 0.5 inclusive. At 0.5, adjacent curves meet at segment midpoints,
     * leaving no straight runs. A cornerRatio of -1 keeps the 0.65 default.
     */
    public RoundedPolygonShape(int sides, float corners, boolean curved, float cornerRatio) {
        if (corners > 0.5f || corners < 0.0f) {
            throw new IllegalArgumentException("corners range is (0 - 0.5)");
        }
        this.sides = sides;
        this.corners = corners;
        this.curved = curved;
        this.cornerRatio = cornerRatio == -1 ? this.cornerRatio : cornerRatio;

        this.path = new Path();
        this.points = new ArrayList<>();
    }

    @Override
    public void onResize(float width, float height) {
        // Builds from getWidth() and getHeight(), which Shape has already set before calling
        // onResize, not from the arguments.
        buildPath();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (canvas != null) {
            canvas.drawPath(path, paint);
        }
    }

    private void buildPath() {
        path.reset();
        points.clear();
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        // Example: 200×100 bounds give radius 50 and centre (100, 50). With 6 sides, delta is π/3
        // and the first vertex is (100, 0).
        float radius = (r.width() > r.height() ? r.height() : r.width()) * 0.5f;
        float centerX = r.width() * 0.5f;
        float centerY = r.height() * 0.5f;

        // start angle 12 o'clock position
        double angle = -Math.PI / 2;
        // the angle of a vertice, in radians
        double delta = (2.0 * Math.PI) / sides;
        // the angle of a edge point
        double half = delta * 0.5;

        float[] tmpPoint;

        // 无顶点圆角
        if (this.corners == 0) {
            tmpPoint = pointOnCircle((int) centerX, (int) centerY, angle, (int) radius);
            path.moveTo(tmpPoint[0], tmpPoint[1]);
            if (curved) {
                // The cast applies to radius alone, so a radius of 50.5 gives 50 × 0.65 = 32.5.
                tmpPoint = pointOnCircle((int) centerX, (int) centerY, angle + half, (int) radius * cornerRatio);
                path.lineTo(tmpPoint[0], tmpPoint[1]);
            }

            // Adds the remaining sides - 1 outline points; close() draws the final edge back to
            // the start.
            for (int i = 0; i < sides - 1; i ++) {
                angle += delta;
                tmpPoint = pointOnCircle((int) centerX, (int) centerY, angle, (int) radius);
                path.lineTo(tmpPoint[0], tmpPoint[1]);

                if (curved) {
                    tmpPoint = pointOnCircle((int) centerX, (int) centerY, angle + half, (int) radius * cornerRatio);
                    path.lineTo(tmpPoint[0], tmpPoint[1]);
                }
            }

            path.close();

        } else { // 有顶点圆角
            // The first curve begins on the segment coming from the previous outline point, so the
            // path starts partway along that segment and close() can finish on the same line.
            final float[] lastDrawStart = pointOnCircle((int) centerX, (int) centerY, angle - (curved ? half : delta), curved ? (int) radius * cornerRatio : (int) radius);
            final float[] vertice = pointOnCircle((int) centerX, (int) centerY, angle, (int) radius);
            float[] cornerStart = pointOnCircle((int) centerX, (int) centerY, angle + (curved ? half : delta), curved ? (int) radius * cornerRatio : (int) radius);

            // With vertex (100, 0), neighbour (143.3, 25) and corners 0.2, qEnd = vertex +
            // (neighbour - vertex) × 0.2 ≈ (108.7, 5).
            final float[] qStart = interpolate(vertice[0], vertice[1], lastDrawStart[0], lastDrawStart[1], corners);
            final float[] qEnd = interpolate(vertice[0], vertice[1], cornerStart[0], cornerStart[1], corners);
            // cornerEnd sits the same fraction back from the neighbour toward this vertex, so the
            // straight run between qEnd and cornerEnd spans 1 - 2·corners of the segment, e.g. 60%
            // at 0.2.
            float[] cornerEnd = interpolate(cornerStart[0], cornerStart[1], vertice[0], vertice[1], corners);

            path.moveTo(qStart[0], qStart[1]);
            path.quadTo(vertice[0], vertice[1], qEnd[0], qEnd[1]);
            path.lineTo(cornerEnd[0], cornerEnd[1]);

            int index = 0;
            points.add(new PointF(qStart[0], qStart[1]));
            points.add(new PointF(vertice[0], vertice[1]));
            points.add(new PointF(qEnd[0], qEnd[1]));

            // with curve
            if (curved) {
                // In curved mode, the edge point after the first vertex is rounded here too.
                // cornerStart then moves on to the second vertex, ready for the loop.
                float[] control = cornerStart.clone();
                cornerStart = pointOnCircle((int) centerX, (int) centerY, angle + delta, (int) radius);
                float[] curveEnd = interpolate(control[0], control[1], cornerStart[0], cornerStart[1], corners);
                points.add(new PointF(cornerEnd[0], cornerEnd[1]));
                cornerEnd = interpolate(cornerStart[0], cornerStart[1], control[0], control[1], corners);

                path.quadTo(control[0], control[1], curveEnd[0], curveEnd[1]);
                path.lineTo(cornerEnd[0], cornerEnd[1]);
                points.add(new PointF(control[0], control[1]));
                points.add(new PointF(curveEnd[0], curveEnd[1]));
                index = 3;
            }

            // Each pass rounds the vertex held in cornerStart and draws the straight run toward
            // the next outline point. In curved mode it also rounds the following edge point and
            // advances cornerStart to the next vertex.
            for (int i = 0; i < sides - 1; i ++) {
                index += 3;
                angle += delta;
                float[] control = cornerStart.clone();

                // next outline point: edge point when curved, else next vertice
                float[] next = pointOnCircle((int) centerX, (int) centerY, (curved ? half : delta) + angle, curved ? (int) radius * cornerRatio : (int) radius);
                float[] curveEnd = interpolate(control[0], control[1], next[0], next[1], corners);
                points.add(new PointF(cornerEnd[0], cornerEnd[1]));
                cornerEnd = interpolate(next[0], next[1], control[0], control[1], corners);

                path.quadTo(control[0], control[1], curveEnd[0], curveEnd[1]);
                path.lineTo(cornerEnd[0], cornerEnd[1]);
                points.add(new PointF(control[0], control[1]));
                points.add(new PointF(curveEnd[0], curveEnd[1]));

                if (curved) {
                    cornerStart = pointOnCircle((int) centerX, (int) centerY, angle + delta, (int) radius);
                    float[] edgeEnd = interpolate(next[0], next[1], cornerStart[0], cornerStart[1], corners);
                    points.add(new PointF(cornerEnd[0], cornerEnd[1]));
                    cornerEnd = interpolate(cornerStart[0], cornerStart[1], next[0], next[1], corners);

                    path.quadTo(next[0], next[1], edgeEnd[0], edgeEnd[1]);
                    path.lineTo(cornerEnd[0], cornerEnd[1]);
                    points.add(new PointF(next[0], next[1]));
                    points.add(new PointF(edgeEnd[0], edgeEnd[1]));
                    index += 3;
                } else {
                    // Without curves, the next vertex becomes the next pass's control point.
                    cornerStart = next;
                }

            }
            // The last cornerEnd lies on the segment leading into the first vertex, as qStart
            // does, so closing draws a straight line between them.
            path.close();
        }
    }


    /**
     * Interpolates between two points using a parameter value.
     *
     * @param x1     first point x
     * @param y1     first point y
     * @param x2     second point x
     * @param y2     second point y
     * @param factor the interpolation factor
     */
    private float[] interpolate(float x1, float y1, float x2, float y2, float factor) {
        return new float[] {
                ((x2 - x1) * factor) + x1,
                ((y2 - y1) * factor) + y1
        };
    }

    /**
     * The angle is in radians from the positive x axis. Screen y grows downward, so increasing
     * angles run clockwise and -π/2 points straight up.
     */
    private float[] pointOnCircle(int centerX, int centerY, double angle, double radius) {
        return new float[] {
                (float) (centerX + radius * Math.cos(angle)),
                (float) (centerY + radius * Math.sin(angle))
        };
    }
}
