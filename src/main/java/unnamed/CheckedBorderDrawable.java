/*
 * Builds a button background from three layers. The base drawable is wrapped in a ShapedDrawable
 * built from RoundedPolygonShape(6, 0.2f), a white border is stroked along the same shape, and a
 * translucent dark fill is added while pressed. The class tracks the pressed state itself from the
 * state sets passed to onStateChange. Through Drawable.Callback it turns invalidations of the
 * inner drawable into its own invalidateSelf. setBitmap and setDrawableResource swap the base
 * drawable inside the same ShapedDrawable.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

/**
 * 用于动态创建有选中边框的按钮背景
 */
public class CheckedBorderDrawable extends StateListDrawable implements Drawable.Callback {

    private Drawable baseDrawable;
    private ShapedDrawable shapedDrawable;
    private RoundedPolygonShape shape;
    private Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;
    private boolean pressed = false;
    private Resources resources;

    public CheckedBorderDrawable(Context context, int drawableRes) {
        baseDrawable = ColorResolver.getDrawable(context, drawableRes);
        resources = context.getResources();
        init();
    }

    private void init() {
        // Converts 3dp to whole pixels. At density 2.0 this gives 6px, and at density 1.5 the
        // value 4.5 is truncated to 4 by the int cast.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, resources.getDisplayMetrics());
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(borderWidth);
        normalPaint.setColor(0xFFFFFFFF);
        shape = new RoundedPolygonShape(6, 0.2f);
        shapedDrawable = new ShapedDrawable(baseDrawable, shape);
        // Without this callback, invalidations from the wrapped drawable would not reach this
        // drawable's host, and the view would not redraw after an inner change.
        shapedDrawable.setCallback(this);
        pressedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pressedPaint.setStrokeWidth(borderWidth);
        pressedPaint.setColor(0x1F000000);
        // Seeds the pressed flag from the current state set, so a pressed state that is already
        // present is drawn before any onStateChange call.
        updatePressedState(getState());
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {

    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {

    }

    /**
     * 设置位图源。
     */
    public void setBitmap(Bitmap bitmap) {
        // Replaces only the wrapped content. The shape, paints and bounds stay as they were.
        baseDrawable = new BitmapDrawable(resources, bitmap);
        shapedDrawable.setDrawable(baseDrawable);
        invalidateSelf();
    }

    /**
     * 设置位图源（通过resource）
     */
    public void setDrawableResource(Context context, int drawableRes) {
        baseDrawable = ColorResolver.getDrawable(context, drawableRes);
        shapedDrawable.setDrawable(baseDrawable);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // Only the inner drawable receives the new bounds. The shape object is not given them
        // here.
        shapedDrawable.setBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        updatePressedState(stateSet);
        invalidateSelf();
        // Delegates to StateListDrawable afterwards so its own state handling still runs. Its
        // return value decides whether the state change counts as visible.
        return super.onStateChange(stateSet);
    }

    @Override
    public void draw(Canvas canvas) {
        // Paint order matters: content first, then the border over it, then the pressed fill on
        // top so that it darkens both.
        shapedDrawable.draw(canvas);
        shape.draw(canvas, normalPaint);
        if (pressed) {
            shape.draw(canvas, pressedPaint);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    /**
     * Scans the state set for state_pressed. For example, {state_enabled, state_pressed} gives
     * true, and an empty array gives false.
     */
    private void updatePressedState(int[] stateSet) {
        boolean _pressed = false;
        for (int i = 0; i < stateSet.length; i++) {
            if (stateSet[i] == android.R.attr.state_pressed) {
                _pressed = true;
                break;
            }
        }
        pressed = _pressed;
    }
}
