/*
 * Passes bounds, size, colour filter and redraw requests through to the wrapped drawable. It
 * tracks the pressed state from state changes and uses it to pick the alpha at draw time.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Wraps a drawable and draws it at half its alpha while the view is pressed.
 */
public class PressFeedbackDrawable extends Drawable implements Drawable.Callback {

    /**
     * Mutated so the alpha and state set here do not change other drawables that share its
     * constant state.
     */
    private final Drawable drawable;
    /**
     * The alpha requested from outside; the wrapped drawable's own alpha is overwritten from this
     * value on every draw.
     */
    private int alpha = 255;
    private boolean pressed;

    public PressFeedbackDrawable(Drawable drawable) {
        this.drawable = drawable.mutate();
        this.drawable.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        // Integer halving: alpha 255 draws at 127 while pressed, and alpha 100 at 50.
        drawable.setAlpha(pressed ? alpha / 2 : alpha);
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public boolean isStateful() {
        // Must be true, or the view never calls onStateChange and the press would not show.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean wasPressed = pressed;
        // Recomputed from the whole state set each time, so a release clears it.
        pressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        boolean changed = drawable.setState(state);
        // Redraws when the inner drawable's look changed or the pressed flag flipped; returning
        // true tells the view the drawable changed.
        if (changed || wasPressed != pressed) {
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because half alpha lets what lies behind show through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The callback set in the constructor routes the inner drawable's redraw and animation
        // requests to whoever holds this wrapper.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
