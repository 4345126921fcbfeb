/*
 * Draws one circle of a gesture lock: an outer ring, plus an inner ring in the selected and error
 * states, and a red arrow triangle. onMeasure fixes the view at a 40dp square. onSizeChanged
 * derives the centre, radius and arrow path from the actual size, and doDraw and doArrowDraw paint
 * from those cached values. Both drawing methods share one Paint and set its style, colour and
 * width before each shape, so the state left by one call does not leak into the next.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sevenheaven.gesturelock.GestureLockView;

public class ArrowGestureLockView extends GestureLockView {
    private Paint paint;
    /**
     * Static, so all instances share it. onSizeChanged reassigns it just before building its own
     * path, so the shared value does not carry between views.
     */
    private static int arrowSize;
    private int centerX;
    private int centerY;

    private int viewWidth;
    private int viewHeight;

    private int defaultSize = 0;
    private int radius;
    private static float selectedRadiusRatio = 0.3f;
    private static float strokeRatio = 0.08f;
    private static float selectedStrokeRatio = 0.08f;
    private static float outerRadiusRatio = 1.0f;
    private static float boundsRatio = 0.8f;

    private static float arrowWidthRatio = 0.3f;
    private static float arrowHeightRatio = 0.65f;

    private Path arrowPath;

    private RectF bounds;

    public ArrowGestureLockView(Context context) {
        this(context, null);
    }

    public ArrowGestureLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowGestureLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPath = new Path();
        bounds = new RectF();

        // 40dp converted to pixels for the current display density; onMeasure uses it for both
        // sides.
        defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent's measure specs allowed, so the view always reports the
        // fixed square.
        setMeasuredDimension(defaultSize, defaultSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        this.centerX = viewWidth / 2;
        this.centerY = viewHeight / 2;

        // The radius is half the shorter side, so the circle also fits a view that is not square.
        this.radius = centerX > centerY ? centerY : centerX;
        // Example: a 120 by 120 px view gives radius 60 and a bounds square from 12 to 108 on both
        // axes.
        float boundR = radius * boundsRatio;
        bounds.left = centerX - boundR;
        bounds.right = centerX + boundR;
        bounds.top = centerY - boundR;
        bounds.bottom = centerY + boundR;

        arrowSize = (int) (radius * arrowHeightRatio);
        int arrowHalfWidth = (int) (radius * arrowWidthRatio);

        // The arrow is a triangle pointing up, with its tip arrowSize above the centre. With
        // radius 60, arrowSize is 39 and the half width 18, giving a tip at (60, 21) and base
        // corners at (42, 39) and (78, 39).
        arrowPath.reset();
        arrowPath.moveTo(centerX - arrowHalfWidth, centerY + arrowHalfWidth - arrowSize);
        arrowPath.lineTo(centerX, centerY - arrowSize);
        arrowPath.lineTo(centerX + arrowHalfWidth, centerY + arrowHalfWidth - arrowSize);
        arrowPath.close();
    }

    // Draws the locker circle for the given state
    @Override
    protected void doDraw(LockerState state, Canvas canvas) {
        float outerStrok = radius * strokeRatio;
        switch (state) {
            case LOCKER_STATE_NORMAL:
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(outerStrok);
                paint.setColor(0xFFFFFFFF);

                // A stroke is centred on its path, so subtracting half the stroke keeps the
                // stroke's outer edge on the circle of radius radius. Radius 60 gives stroke 4.8
                // and a circle radius of 57.6.
                canvas.drawCircle(centerX, centerY, radius * outerRadiusRatio - outerStrok / 2, paint);
                break;
            case LOCKER_STATE_SELECTED:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFFFFFFFF);
                paint.setStrokeWidth(radius * strokeRatio);
                canvas.drawCircle(centerX, centerY, radius * outerRadiusRatio - outerStrok / 2, paint);

                paint.setStrokeWidth(radius * selectedStrokeRatio);
                // The inner ring's radius is 0.3 of the outer, 18 px at radius 60.
                canvas.drawCircle(centerX, centerY, radius * selectedRadiusRatio, paint);

                paint.setStyle(Paint.Style.FILL);

                // Semi-transparent white, filled over the inner ring's area.
                paint.setColor(0xA0FFFFFF);
                canvas.drawCircle(centerX, centerY, radius * selectedRadiusRatio, paint);
                break;
            // The error state draws both rings in red, with no fill.
            case LOCKER_STATE_ERROR:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFFFF0000);
                paint.setStrokeWidth(radius * strokeRatio);
                canvas.drawCircle(centerX, centerY, radius * outerRadiusRatio - outerStrok / 2, paint);

                paint.setStrokeWidth(radius * selectedStrokeRatio);
                canvas.drawCircle(centerX, centerY, radius * selectedRadiusRatio, paint);
                break;
        }
    }

    // Draws the direction arrow
    @Override
    protected void doArrowDraw(Canvas canvas) {
        // Fill style and red must be set here because doDraw leaves the paint in whatever state
        // its last case used.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF0000);

        canvas.drawPath(arrowPath, paint);
    }
}
