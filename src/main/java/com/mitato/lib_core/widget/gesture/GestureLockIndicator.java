/*
 * Draws a square grid of depth × depth circles that mirrors a gesture pattern. select() records
 * cell indices in a SparseBooleanArray, and onDraw() walks the grid, filling recorded cells and
 * outlining the rest. Cell size and radius come from the width in onSizeChanged(), and onMeasure()
 * passes the width spec for both sides so the view is square.
 */
package com.mitato.lib_core.widget.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

import com.sevenheaven.gesturelock.GestureLock;

public class GestureLockIndicator extends View {

    private Paint paint;
    private SparseBooleanArray selected;
    /**
     * When true, select() ignores new positions, and only clearSelection() sets it back to false.
     */
    private boolean locked = false;
    private int depth;
    private int radius;
    private int width;
    private int cellSize;

    public GestureLockIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selected = new SparseBooleanArray(depth * depth);
    }

    public GestureLockIndicator(Context context) {
        this(context, null);
    }

    public GestureLockIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void configure(GestureLock lockView, int color, int depth) {
        this.depth = depth;
        this.setColor(color);
    }

    public void setColor(int color) {
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(5);
        this.invalidate();
    }

    public void setDepth(int depth) {
        this.selected = new SparseBooleanArray(depth * depth);
        this.depth = depth;
    }

    public void select(int position) {
        if (!locked) {
            this.selected.put(position, true);
            locked = false;

            invalidate();
        }
    }


    public void clearSelection() {
        for (int i = 0; i < this.selected.size(); i++) {
            this.selected.put(i, false);
        }

        locked = false;
        invalidate();
    }

    public void lock() {
        this.locked = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // x is the column and y the row, both counted from 1, so the inner loop draws one column
        // from top to bottom.
        for (int x = 1; x <= depth; x++) {
            for (int y = 1; y <= depth; y++) {
                drawCell(canvas, x, y);
            }
        }
    }

    private void drawCell(Canvas canvas, int x, int y) {
        // Row-major index from 0; with depth 3, x 2 and y 3 give 2 × 3 + 1 = 7.
        int position = (y - 1) * depth + x-1;

        if (selected.get(position)) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
        }

        // Each cell spans three cellSize units plus a 5px gap on both sides; with width 300 and
        // depth 3, cellSize is 33 and column centers fall at 38, 147 and 256.
        float centerX = cellSize * (3 * x - 2) + (2 * x - 1) * 5;
        float centerY = cellSize * (3 * y - 2) + (2 * y - 1) * 5;


        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;

        // Integer division drops leftover pixels, so (300 - 30) / 8 gives 33.
        cellSize = (width - depth * 5 * 2) / (3 * depth - 1);
        radius = cellSize;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
