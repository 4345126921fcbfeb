/*
 * Lays out a divider under each list item and narrows it at the left and right by spacing that can
 * differ per position. getDividerBound gives the divider's rectangle under a child, and
 * setItemOffsets reserves room below the item; both take the thickness from getDividerSize. The
 * spacing comes from a SpacingProvider set on the Builder, which gives zero on both sides by
 * default.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitato.lib_core.widget.support.FlexibleDividerDecoration;

public class ListDividerDecoration extends FlexibleDividerDecoration {
    /**
     * Must be non-null, because getDividerBound calls it for every child.
     */
    private SpacingProvider provider;

    protected ListDividerDecoration(Builder builder) {
        super(builder);
        this.provider = builder.provider;
    }

    // Computes the divider bounds below the given child
    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child) {
        final Rect bounds = new Rect(0, 0, 0, 0);
        // Adding the child's translation makes the divider move with an item while it is animated
        // or swiped.
        final float translationX = ViewCompat.getTranslationX(child);
        final float translationY = ViewCompat.getTranslationY(child);

        final int parentLeft = parent.getPaddingLeft();
        final int parentRight = parent.getWidth() - parent.getPaddingRight();
        
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();		// 获取布局信息
        // Example: left padding 16, start spacing 8 and no translation put the left edge at 24.
        bounds.left = parentLeft + provider.getStartSpacing(position, parent) + (int) translationX;				// 计算分隔线左边坐标
        bounds.right = parentRight + (int) translationX - provider.getEndSpacing(position, parent);				// 计算分割线右侧坐标

        final int size = getDividerSize(position, parent);
        if (dividerType == DividerType.DRAWABLE) {
            // When positionInsideItem is true, the divider ends at the child's bottom edge and
            // setItemOffsets reserves no space. Otherwise it starts there, in the space
            // setItemOffsets reserves.
            if (positionInsideItem) {
                // Example: a drawable of height 4 under a child whose bottom is 200, with no
                // margin, spans 196 to 200 inside and 200 to 204 outside.
                bounds.bottom = child.getBottom() + params.bottomMargin + (int) translationY;
                bounds.top = bounds.bottom - size;
            } else {
                bounds.top = child.getBottom() + params.bottomMargin + (int) translationY;
                bounds.bottom = bounds.top + size;
            }
        } else {
            if (positionInsideItem) {
                // The size / 2 shift centres the stroke: above the edge when positionInsideItem is
                // true, below it otherwise.
                bounds.top = child.getBottom() + params.bottomMargin - size / 2 + (int) translationY;
            } else {
                bounds.top = child.getBottom() + params.bottomMargin + size / 2 + (int) translationY;
            }
            // A zero-height rectangle marks only the line's y position: with size 4 and bottom
            // 200, that is y 198 inside or 202 outside.
            bounds.bottom = bounds.top;
        }

        return bounds;
    }

    // Sets the item offsets reserved for the divider
    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        final int size;
        // Space is reserved only when positionInsideItem is false, equal to the divider size
        // below the item.
        if (positionInsideItem) {
            outRect.set(0, 0, 0, 0);
        } else {
            size = getDividerSize(position, parent);
            outRect.set(0, 0, 0, size);
        }
    }

    private int getDividerSize(int position, RecyclerView parent) {
        final int size;
        // The first non-null of paintProvider, sizeProvider and drawableProvider decides the
        // size. With none set, this throws.
        if (paintProvider != null) {
            // The stroke width is truncated to an int, so a width of 1.5f gives 1 pixel.
            size = (int) paintProvider.dividerPaint(position, parent).getStrokeWidth();
        } else if (sizeProvider != null) {
            size = sizeProvider.dividerSize(position, parent);
        } else if (drawableProvider != null) {
            size = drawableProvider.dividerDrawable(position, parent).getIntrinsicHeight();
        } else {
            throw new RuntimeException("failed to get size");
        }
        return size;
    }

    /**
     * Builder class for {@link ListDividerDecoration}.
     */
    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        /**
         * The default gives zero spacing, so a Builder with no spacing set spans the full padded
         * width.
         */
        private SpacingProvider provider = new SpacingProvider() {
            @Override
            public int getStartSpacing(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getEndSpacing(int position, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        public Builder setSpacing(final int start, final int end) {
            // The given pixel values are captured and returned for every position.
            return this.setProvider(new SpacingProvider() {
                @Override
                public int getStartSpacing(int position, RecyclerView parent) {
                    return start;
                }

                @Override
                public int getEndSpacing(int position, RecyclerView parent) {
                    return end;
                }
            });
        }

        public Builder setSpacingRes(int startId, int endId) {
            // Resolves both dimension resources to whole pixels before passing them on.
            return this.setSpacing(
                    resources.getDimensionPixelSize(startId),
                    resources.getDimensionPixelSize(endId)
            );
        }
        public Builder setSpacingResAll(int resId) {
            return this.setSpacingRes(resId, resId);
        }

        public Builder setProvider(SpacingProvider provider) {
            // Replaces any earlier spacing, including one set through setSpacing, so the last call
            // wins.
            this.provider = provider;
            return this;
        }

        public ListDividerDecoration build() {
            // The Builder's parameter checks run before the decoration copies the provider.
            checkBuilderParams();
            return new ListDividerDecoration(this);
        }
    }

    /**
     * Spacing in pixels for each position. Start is added to the divider's left edge and end is
     * subtracted from its right edge, whatever the layout direction.
     */
    public interface SpacingProvider {
        int getStartSpacing(final int position, RecyclerView parent);
        int getEndSpacing(final int position, RecyclerView parent);
    }
}
