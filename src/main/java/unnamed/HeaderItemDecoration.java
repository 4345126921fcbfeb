/*
 * Renders a view that is never added to the RecyclerView as a footer after the last adapter item.
 * When getItemOffsets meets the last item, it measures and lays out the footer and reserves its
 * size plus margins along the orientation axis. onDrawOver takes the last attached child and
 * computes bounds either just past that child or pinned to the end of the content area, whichever
 * lies further. It then draws the footer through a translated, optionally clipped canvas. Footer
 * sizes come from the layout done in getItemOffsets, so that must run before drawing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the view passed in after the last item and reserves room for it.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration{
    private final MarginHelper marginHelper;
    /**
     * Scratch Rect shared by computeOffset (footer margins) and drawFooter (clip area). Each call
     * overwrites what the other left there.
     */
    private final Rect margins = new Rect();
    private View footerView;
    // 1: vertical, otherwise horizontal
    private int orientation = LinearLayoutManager.VERTICAL;

    public HeaderItemDecoration(int orientation, View footerView) {
        this.footerView = footerView;
        this.orientation = orientation;
        this.marginHelper = new MarginHelper();
    }

    public HeaderItemDecoration(View footerView) {
        this(LinearLayoutManager.VERTICAL, footerView);
    }

    // Reserves room for the footer after the last item
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        // Only the last adapter item gets the extra offset, using the item count from the current
        // layout state.
        if (position == (state.getItemCount() - 1)) {
            // Re-measured on every pass, so the footer follows changes in the parent's size.
            layoutFooter(parent, footerView);

            computeOffset(outRect, footerView);
        }
    }

    // Draws the footer after the last item
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int itemCount = state.getItemCount();

        if (itemCount > 0) {
            // Only the last attached child is checked. The footer is drawn only while that child
            // is the final adapter item, so it disappears once the list end scrolls away.
            View view = parent.getChildAt((parent.getChildCount()) - 1);

            int position = parent.getChildAdapterPosition(view);

            final int lastTrueIndex = itemCount - 1;
            if (position == lastTrueIndex) {
                Rect bounds = new Rect();
                computeFooterBounds(bounds, parent, footerView, view);

                drawFooter(parent, c, footerView, bounds);
            }
        }
    }

    private void computeOffset(Rect outRect, View footer) {
        marginHelper.getMargins(margins, footer);
        if (LinearLayoutManager.VERTICAL == orientation) {
            // Assigned rather than added. Example: a 48px footer with 8px top and bottom margins
            // reserves 64px below the last item.
            outRect.bottom = footer.getHeight() + margins.top + margins.bottom;
        } else {
            outRect.right = footer.getWidth() + margins.left + margins.right;
        }
    }

    public void computeFooterBounds(Rect outRect, RecyclerView parent, View view, View child) {
        Rect viewMargins = new Rect();
        Rect childMargins = new Rect();
        marginHelper.getMargins(viewMargins, view);

        // Child margins are read only for MarginLayoutParams; otherwise they stay zero.
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            marginHelper.getMargins(childMargins, child);
        }

        int top;
        int left;
        if (LinearLayoutManager.VERTICAL == orientation) {
            left = child.getLeft() - childMargins.left + viewMargins.left;
            final int viewHeight = view.getHeight();
            // Whichever is larger wins. Example: parent height 800 with no padding, footer 100 and
            // no margins. A last child ending at 300 gives top 700, pinned to the bottom. A child
            // ending at 750 gives top 750, directly below it.
            top = Math.max(
                    getContentBottom(parent) - viewMargins.bottom - viewHeight - viewMargins.top,
                    child.getBottom() + childMargins.bottom + viewMargins.top);
        } else {
            top = child.getTop() - childMargins.top + viewMargins.top;
            final int viewWidth = view.getWidth();
            left = Math.max(
                    getContentRight(parent) - viewMargins.right - viewWidth - viewMargins.left,
                    child.getRight() + childMargins.right + viewMargins.left);
        }

        // Uses the size from the last layoutFooter call.
        final int right = left + view.getWidth();
        final int bottom = top + view.getHeight();

        outRect.set(left, top, right, bottom);
    }

    public void drawFooter(RecyclerView parent, Canvas c, View view, Rect bounds) {
        // save and restore keep the clip and the translation from affecting drawing that follows.
        c.save();
        // Clips to the padded area under the same getLayoutManager().getClipToPadding() condition that makes
        // getContentBottom and getContentRight subtract padding.
        if (parent.getLayoutManager().getClipToPadding()) {
            getContentBounds(margins, parent);
            c.clipRect(margins);
        }
        // The footer was laid out at (0,0), so the canvas is moved to its computed top-left
        // corner.
        c.translate(bounds.left, bounds.top);
        view.draw(c);
        c.restore();
    }

    private void getContentBounds(Rect outRect, RecyclerView parent) {
        outRect.set(
                parent.getPaddingLeft(),
                parent.getPaddingTop(),
                parent.getWidth() - parent.getPaddingRight(),
                parent.getHeight() - parent.getPaddingBottom());
    }

    public View layoutFooter(RecyclerView parent, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Defaults apply only when no params are set. Vertical gets MATCH_PARENT width with
        // WRAP_CONTENT height; horizontal gets the reverse.
        if (layoutParams == null) {
            if (LinearLayoutManager.VERTICAL == orientation) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            view.setLayoutParams(layoutParams);
        }

        // The width is fixed at the parent's width, while the height is unconstrained so the
        // footer can take whatever height it measures to.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(),
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec
                .makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // getChildMeasureSpec subtracts the padding. Example: a 1080px-wide parent with 16px
        // padding on each side measures a MATCH_PARENT footer at exactly 1048px.
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                layoutParams.width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                layoutParams.height);

        view.measure(childWidth, childHeight);

        // Laid out at the origin; drawFooter supplies the real position by translating the canvas.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private int getContentBottom(RecyclerView parent) {
        // When clipping to padding, the usable area ends above the bottom padding.
        if (parent.getLayoutManager().getClipToPadding()) {
            return parent.getHeight() - parent.getPaddingBottom();
        } else {
            return parent.getHeight();
        }
    }

    private int getContentRight(RecyclerView parent) {
        if (parent.getLayoutManager().getClipToPadding()) {
            return parent.getWidth() - parent.getPaddingRight();
        } else {
            return parent.getWidth();
        }
    }

}
