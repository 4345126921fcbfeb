// Stand-in for the 7heaven SegmentControl library view (no registry serves it), written from its
// callers: a row of segments whose texts come from the layout attribute app:texts, split at "|"
// (e.g. "日|周|月"; the attribute is declared in src/main/res/values/attrs_stubs.xml). The first
// segment starts selected; a tap selects the segment under the finger and reports its index
// (0-based) to the OnSegmentControlClickListener.
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.solnotor.gezi.R;

public class SegmentControl extends View {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int NORMAL_COLOR = 0xFFFFFFFF;

    private String[] texts = new String[0];
    private int selectedIndex = 0;
    private OnSegmentControlClickListener onSegmentControlClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // Only the texts attribute is read. The library's colors, cornerRadius, direction and gap
        // attributes have no effect here, and the segments are drawn with square corners in the
        // fixed colours above.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl, defStyleAttr, 0);
        String value = array.getString(R.styleable.SegmentControl_texts);
        array.recycle();
        if (value != null) {
            texts = value.split("\\|");
        }
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.onSegmentControlClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String text : texts) {
            widest = Math.max(widest, paint.measureText(text));
        }
        int width = (int) ((widest + 24 * density) * texts.length) + getPaddingLeft() + getPaddingRight();
        int height = (int) (paint.getFontSpacing() + 12 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (texts.length == 0) {
            return;
        }
        float segment = segmentWidth();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float stroke = density;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = (top + bottom - metrics.ascent - metrics.descent) / 2;
        for (int i = 0; i < texts.length; i++) {
            float left = getPaddingLeft() + i * segment;
            rect.set(left + stroke / 2, top + stroke / 2, left + segment - stroke / 2, bottom - stroke / 2);
            boolean selected = i == selectedIndex;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(SELECTED_COLOR);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected ? NORMAL_COLOR : SELECTED_COLOR);
            canvas.drawText(texts[i], left + segment / 2, baseline, paint);
        }
    }

    private float segmentWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) texts.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (texts.length == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = (int) ((event.getX() - getPaddingLeft()) / segmentWidth());
            if (index >= 0 && index < texts.length) {
                selectedIndex = index;
                invalidate();
                if (onSegmentControlClickListener != null) {
                    onSegmentControlClickListener.onSegmentControlClick(index);
                }
            }
        }
        return true;
    }
}
