// Stand-in for the 7heaven GestureLock library's GestureLock (no registry serves it), written from
// its callers: a depth x depth grid of GestureLockViews made by the adapter. The finger selects
// cells (ids 0-based, row by row); on finger up the drawn ids are compared with the adapter's
// correct gestures (read up to the first negative entry). Wrong gestures turn the cells to the
// error state and are counted; when the count reaches the adapter's unmatched boundary the
// listener hears onUnmatchedExceedBoundary and the count starts again. A match resets the count.
package com.sevenheaven.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GestureLock extends ViewGroup {

    public interface GestureLockAdapter {
        int getDepth();

        int[] getCorrectGestures();

        int getUnmatchedBoundary();

        int getBlockGapSize();

        GestureLockView getGestureLockViewInstance(Context context, int position);
    }

    public interface OnGestureEventListener {
        void onGestureEvent(boolean matched);

        void onUnmatchedExceedBoundary();

        void onBlockSelected(int position);
    }

    private static final int LINE_COLOR = 0xAAFFFFFF;
    private static final int ERROR_LINE_COLOR = 0xAAFF0000;

    private GestureLockAdapter adapter;
    private OnGestureEventListener onGestureEventListener;
    private int depth;
    private int gap;
    private int unmatchedCount;
    private final List<Integer> selected = new ArrayList<>();
    private boolean touching;
    private float touchX;
    private float touchY;
    // the line joining the selected cells
    private Paint paint;

    public GestureLock(Context context) {
        this(context, null);
    }

    public GestureLock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(GestureLockAdapter adapter) {
        this.adapter = adapter;
        notifyDataChanged();
    }

    public void setOnGestureEventListener(OnGestureEventListener listener) {
        this.onGestureEventListener = listener;
    }

    /** Reads depth and gap from the adapter again and makes its cells anew. */
    public void notifyDataChanged() {
        removeAllViews();
        selected.clear();
        if (adapter == null) {
            return;
        }
        depth = adapter.getDepth();
        gap = adapter.getBlockGapSize();
        for (int i = 0; i < depth * depth; i++) {
            addView(adapter.getGestureLockViewInstance(getContext(), i));
        }
    }

    /** Puts every cell back to normal and forgets the drawn cells. */
    public void clear() {
        selected.clear();
        touching = false;
        for (int i = 0; i < getChildCount(); i++) {
            ((GestureLockView) getChildAt(i)).setLockerState(GestureLockView.LockerState.LOCKER_STATE_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = width;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY
                || (heightMode == MeasureSpec.AT_MOST && MeasureSpec.getSize(heightMeasureSpec) < width)) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        int cell = cellSize(width, height);
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, height);
    }

    private int cellSize(int width, int height) {
        return depth == 0 ? 0 : Math.max(0, (Math.min(width, height) - gap * (depth - 1)) / depth);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int cell = cellSize(width, height);
        int grid = cell * depth + gap * (depth - 1);
        int left = (width - grid) / 2;
        int top = (height - grid) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            int x = left + (i % depth) * (cell + gap);
            int y = top + (i / depth) * (cell + gap);
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                touching = true;
                // fall through: the touch point may already be on a cell
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                int block = blockAt(touchX, touchY);
                if (block != -1 && !selected.contains(block)) {
                    selectBlock(block);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (!selected.isEmpty()) {
                    finishGesture();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    // the cell whose inscribed circle holds the point, or -1
    private int blockAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float radius = child.getWidth() / 2f;
            float dx = x - (child.getLeft() + radius);
            float dy = y - (child.getTop() + radius);
            if (radius > 0 && dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    private void selectBlock(int block) {
        GestureLockView view = (GestureLockView) getChildAt(block);
        if (!selected.isEmpty()) {
            View previous = getChildAt(selected.get(selected.size() - 1));
            double degree = Math.toDegrees(Math.atan2(view.getLeft() - previous.getLeft(),
                    previous.getTop() - view.getTop()));
            ((GestureLockView) previous).setArrowDegree((int) Math.round(degree + 360) % 360);
        }
        selected.add(block);
        view.setLockerState(GestureLockView.LockerState.LOCKER_STATE_SELECTED);
        if (onGestureEventListener != null) {
            onGestureEventListener.onBlockSelected(block);
        }
    }

    private void finishGesture() {
        boolean matched = matches(adapter.getCorrectGestures());
        int boundary = adapter.getUnmatchedBoundary();
        if (matched) {
            unmatchedCount = 0;
        } else {
            unmatchedCount++;
            for (int block : selected) {
                ((GestureLockView) getChildAt(block)).setLockerState(GestureLockView.LockerState.LOCKER_STATE_ERROR);
            }
        }
        if (onGestureEventListener != null) {
            onGestureEventListener.onGestureEvent(matched);
        }
        if (!matched && unmatchedCount >= boundary) {
            unmatchedCount = 0;
            if (onGestureEventListener != null) {
                onGestureEventListener.onUnmatchedExceedBoundary();
            }
        }
    }

    private boolean matches(int[] correct) {
        if (correct == null) {
            return false;
        }
        int length = 0;
        while (length < correct.length && correct[length] >= 0) {
            length++;
        }
        if (length != selected.size()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (correct[i] != selected.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!selected.isEmpty()) {
            GestureLockView first = (GestureLockView) getChildAt(selected.get(0));
            paint.setColor(first.getLockerState() == GestureLockView.LockerState.LOCKER_STATE_ERROR
                    ? ERROR_LINE_COLOR : LINE_COLOR);
            for (int i = 1; i < selected.size(); i++) {
                View from = getChildAt(selected.get(i - 1));
                View to = getChildAt(selected.get(i));
                canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
            }
            if (touching) {
                View last = getChildAt(selected.get(selected.size() - 1));
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
            }
        }
        super.dispatchDraw(canvas);
    }

    private static float centerX(View view) {
        return (view.getLeft() + view.getRight()) / 2f;
    }

    private static float centerY(View view) {
        return (view.getTop() + view.getBottom()) / 2f;
    }
}
