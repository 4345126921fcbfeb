// Stand-in for the 7heaven GestureLock library's GestureLockView (no registry serves it), written
// from its callers: one cell of a GestureLock grid. A subclass draws the cell for its state
// (doDraw) and the arrow towards the next selected cell (doArrowDraw, drawn pointing up; this
// class turns the canvas towards the next cell).
package com.sevenheaven.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public abstract class GestureLockView extends View {

    public enum LockerState {
        LOCKER_STATE_NORMAL, LOCKER_STATE_ERROR, LOCKER_STATE_SELECTED
    }

    private LockerState lockerState = LockerState.LOCKER_STATE_NORMAL;
    // degrees clockwise from "up" towards the next selected cell; -1 when there is none
    private int arrowDegree = -1;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LockerState getLockerState() {
        return lockerState;
    }

    public void setLockerState(LockerState state) {
        lockerState = state;
        if (state == LockerState.LOCKER_STATE_NORMAL) {
            arrowDegree = -1;
        }
        invalidate();
    }

    void setArrowDegree(int degree) {
        arrowDegree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        doDraw(lockerState, canvas);
        if (arrowDegree != -1 && lockerState != LockerState.LOCKER_STATE_NORMAL) {
            canvas.save();
            canvas.rotate(arrowDegree, getWidth() / 2f, getHeight() / 2f);
            doArrowDraw(canvas);
            canvas.restore();
        }
    }

    protected abstract void doDraw(LockerState state, Canvas canvas);

    protected abstract void doArrowDraw(Canvas canvas);
}
