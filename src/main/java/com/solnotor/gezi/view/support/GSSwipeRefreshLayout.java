/*
 * SwipeRefreshLayout that stops intercepting a gesture once it turns horizontal, so horizontally
 * scrolling children keep it. onInterceptTouchEvent records the down point and sets a flag on a
 * mostly sideways move past the touch slop; the flag vetoes interception until the gesture ends.
 */
package com.solnotor.gezi.view.support;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class GSSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downX = -1.0f;
    private float downY = -1.0f;
    private int touchSlop;
    private boolean isHorizontalSwipe = false;


    public GSSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop in pixels, the distance a move must exceed before it counts as a swipe.
        touchSlop = (new ViewConfiguration()).getScaledTouchSlop();
    }

    public GSSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing here too resets the flag at gesture end even when onInterceptTouchEvent
                // is not called for the event, as after a child disallows interception.
                isHorizontalSwipe = false;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // -1 marks that no ACTION_DOWN has been recorded since the gesture last ended.
                if (downX == -1.0f || downY == -1.0f) {
                    break;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Down at (100, 100) and a move to (130, 110) with slop 16: dx 30 passes the slop
                // and |30| > |10|, so the swipe is horizontal.
                if ((dx > touchSlop || dy > touchSlop) && Math.abs(dx) > Math.abs(dy)) {
                    isHorizontalSwipe = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHorizontalSwipe = false;
                downX = -1.0f;
                downY = -1.0f;
                break;
        }

        // A horizontal swipe stays with the child for the rest of the gesture.
        return super.onInterceptTouchEvent(ev) && !isHorizontalSwipe;
    }
}
