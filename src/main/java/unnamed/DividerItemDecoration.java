/*
 * Paints divider bands around RecyclerView items. A callback decides, per adapter position,
 * whether an item gets a top band, a full-width bottom line or an indented bottom line.
 * getItemOffsets reserves the gaps and onDrawOver paints into them, and both ask the callback the
 * same questions. Colours and default spacing are read from resources in the constructor.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnotor.gezi.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DividerCallback callback;
    private int topSpace = 0;
    private int inset = 0;
    private int leftInset = 0;
    private int rightInset = 0;
    private int dividerColor = 0;
    private int secondaryColor = 0;
    private int accentColor = 0;
    /**
     * Thickness in pixels of the bottom line. It is used both for the reserved gap and for the
     * drawn rectangle.
     */
    private int dividerHeight = 1;

    public DividerItemDecoration(DividerCallback callback) {
        // Defaults: topSpace from d_8, and d_16 used as the inset on both sides.
        topSpace = ResourceUtils.getDimensionPixelSize(R.dimen.d_8);
        inset = ResourceUtils.getDimensionPixelSize(R.dimen.d_16);
        leftInset = inset;
        rightInset = inset;
        dividerColor = ResourceUtils.getColor(R.color.t_color_3);
        secondaryColor = ResourceUtils.getColor(R.color.t_color_4);
        accentColor = ResourceUtils.getColor(R.color.t_color_1);

        this.callback = callback;
        paint.setColor(dividerColor);
    }

    // Reserves room for the dividers
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // For a view being removed this can be RecyclerView.NO_POSITION (-1), which is passed to
        // the callback unchanged.
        int position = parent.getChildAdapterPosition(view);

        if (callback.hasTopDivider(position)) {
            outRect.top += topSpace;
        }
        // Both bottom styles reserve the same dividerHeight. When both flags are set, onDrawOver
        // draws only the full-width line.
        if (callback.hasBottomDivider(position) || callback.hasIndentedDivider(position)) {
            outRect.bottom = dividerHeight;
        }
    }

    // Draws the dividers
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);

            if (callback.hasTopDivider(position)) {
                // The paint is shared across every band, so its colour is set again before each
                // rectangle.
                paint.setColor(dividerColor);
                // The top band fills the whole topSpace gap reserved in getItemOffsets.
                c.drawRect(view.getLeft(),
                        view.getTop() - topSpace,
                        view.getRight(),
                        view.getTop(),
                        paint);
            }
            // Checked before the indented style, so it wins whenever both are true.
            if (callback.hasBottomDivider(position)) {
                paint.setColor(secondaryColor);
                c.drawRect(view.getLeft(),
                        view.getBottom(),
                        view.getRight(),
                        view.getBottom() + dividerHeight,
                        paint);
            } else if (callback.hasIndentedDivider(position)) {
                // Indented style: the two side segments use accentColor and the middle uses
                // secondaryColor. Example: a view spanning 0..400 with insets of 16 gets accent at
                // 0..16 and 384..400, and secondary at 16..384.
                paint.setColor(accentColor);
                c.drawRect(view.getLeft(),
                        view.getBottom(),
                        view.getLeft() + leftInset,
                        view.getBottom() + dividerHeight,
                        paint);
                c.drawRect(view.getRight() - rightInset,
                        view.getBottom(),
                        view.getRight(),
                        view.getBottom() + dividerHeight,
                        paint);
                paint.setColor(secondaryColor);
                c.drawRect(view.getLeft() + leftInset,
                        view.getBottom(),
                        view.getRight() - rightInset,
                        view.getBottom() + dividerHeight,
                        paint);
            }
        }

    }

    /**
     * Sets both sides at once. setLeftInset and setRightInset can then override one side. New
     * values apply from the next draw pass.
     */
    public void setInset(int inset) {
        this.inset = inset;
        leftInset = this.inset;
        rightInset = this.inset;
    }

    public void setLeftInset(int leftInset) {
        this.leftInset = leftInset;
    }

    public void setRightInset(int rightInset) {
        this.rightInset = rightInset;
    }

    /**
     * All three methods are queried with the same adapter position in both getItemOffsets and
     * onDrawOver.
     */
    public interface DividerCallback {
        boolean hasTopDivider(int position);

        boolean hasBottomDivider(int position);

        boolean hasIndentedDivider(int position);
    }
}
