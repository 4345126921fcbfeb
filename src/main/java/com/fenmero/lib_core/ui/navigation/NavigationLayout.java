/*
 * Lays out a navigation bar row: left items are packed from the left edge, right items from the
 * right edge, and one title view sits between them. During onMeasure each child's layout params
 * are converted if needed and used to sort the child into the left or right list or adopt it as
 * the title. Clickable items get press-feedback drawables, then widths are summed to size the
 * title and the bar. onLayout reuses those lists and the measured sizes, so it depends on
 * onMeasure having run first. Children whose style stays NONE and that are not the title are
 * neither measured nor positioned here.
 */
package com.fenmero.lib_core.ui.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.PressFeedbackDrawable;
import unnamed.AppResources;

public class NavigationLayout extends ViewGroup {

    /**
     * Holds the TextView built from navTitle, a view passed to setTitleView, or the last
     * TITLE-styled child found in onMeasure. onMeasure and onLayout size and place it between the
     * side groups.
     */
    private View titleView;

    /**
     * Filled during onMeasure in child order, without duplicates. Left items are laid out left to
     * right and right items right to left, so the first right item sits at the far right edge.
     */
    private List<View> leftItems;
    private List<View> rightItems;

    public NavigationLayout(Context context) {
        this(context, null);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.NavigationLayout, defStyleAttr, 0);

        // A title TextView is created only when navTitle is set. It is themed through a
        // ContextThemeWrapper when navTitleStyle gives a non-zero resource id.
        if (array.hasValue(AppResources.Styleable.NavigationLayout_navTitle)) {
            int titleStyle = array.getResourceId(AppResources.Styleable.NavigationLayout_navTitleStyle, 0);
            TextView textView = new TextView(titleStyle != 0 ? new ContextThemeWrapper(context, titleStyle) : context);
            textView.setText(array.getString(AppResources.Styleable.NavigationLayout_navTitle));

            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The TITLE style keeps applyPressFeedback from wrapping the title and lets onMeasure
            // adopt it as titleView.
            layoutParams.setComponentStyle(LayoutParams.ComponentStyle.TITLE);

            textView.setLayoutParams(layoutParams);
            titleView = textView;
            addView(titleView);
        }

        // The TypedArray is released once the title attributes are read and must not be used after
        // this.
        array.recycle();

        // The lists are created after addView above, which only requests a layout, so they exist
        // before the first onMeasure reads them.
        leftItems = new ArrayList<>();
        rightItems = new ArrayList<>();
    }

    public void removeItem(View view) {
        removeItem(view, true);
    }

    /**
     * The click listener is cleared so the detached view stops reacting to clicks.
     * removeViewInLayout detaches without requesting a new layout, for use while a layout pass is
     * running, while removeView requests one. The view is also dropped from both side lists so
     * onMeasure and onLayout stop placing it.
     */
    private void removeItem(View view, boolean withLayout) {
        view.setOnClickListener(null);
        if (withLayout)
            removeView(view);
        else
            removeViewInLayout(view);

        if (rightItems != null) {
            rightItems.remove(view);
        }

        if (leftItems != null) {
            leftItems.remove(view);
        }
    }

    /**
     * @param view custom view to use as title
     */
    public void setTitleView(View view) {
        // The previous title is detached first so it does not stay attached beside the new one.
        // onMeasure converts the new view's layout params if needed.
        if (titleView != null) {
            removeView(titleView);
        }
        titleView = view;
        addView(titleView);
    }

    /**
     * Does nothing when there is no title or the title is a custom view that is not a TextView.
     */
    public void setTitle(CharSequence title) {
        if (titleView != null && titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    public void setTitle(int resId) {
        if (titleView != null && titleView instanceof TextView) {
            ((TextView) titleView).setText(resId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int counts = getChildCount();
        //collecting all items
        for (int i = 0; i < counts; i++) {
            View view = getChildAt(i);
            LayoutParams layoutParams;

            // A child carrying another params type gets this class's LayoutParams here. Only width
            // and height are carried over, so such a child ends up with style NONE and is not
            // sorted into any group.
            if (!checkLayoutParams(view.getLayoutParams())) {
                layoutParams = toLayoutParams(view.getLayoutParams());
                view.setLayoutParams(layoutParams);
            } else
                layoutParams = (LayoutParams) view.getLayoutParams();

            // The contains checks keep a child from being added twice, because this loop runs on
            // every measure pass. A TITLE child replaces whatever titleView held before.
            if (layoutParams.componentStyle != LayoutParams.ComponentStyle.NONE) {
                switch (layoutParams.componentStyle) {
                    case LEFT_ITEM:
                        if (!leftItems.contains(view))
                            leftItems.add(view);
                        break;
                    case RIGHT_ITEM:
                        if (!rightItems.contains(view))
                            rightItems.add(view);
                        break;
                    case TITLE:
                        titleView = view;
                        break;

                }
            }
            // Runs for every child, so any clickable child except the TITLE-styled one gets press
            // feedback.
            applyPressFeedback(view);
        }

        int titleWidth = 0;
        int titleHeight = 0;
        int titleMeasureSpec = 0;

        int leftItemsWidth = 0;
        int rightItemsWidth = 0;
        int otherItemsWidth = 0;

        int maxHeight = 0;

        //measuring left items
        int countLeft = leftItems.size();
        if (countLeft > 0) {
            for (int i = 0; i < countLeft; i++) {
                View leftItem = leftItems.get(i);
                measureChild(leftItem, widthMeasureSpec, heightMeasureSpec);
                LayoutParams layoutParams = (LayoutParams) leftItem.getLayoutParams();

                // leftItemsWidth counts a HEIGHT-fit item as a square of its measured height,
                // matching how onLayout draws it, and is used to size the title. otherItemsWidth
                // always uses the measured width and feeds the bar's own width. Example: an item
                // measured 40 wide and 56 high with margins 8 and 8 adds 72 to leftItemsWidth and
                // 56 to otherItemsWidth.
                leftItemsWidth += (layoutParams.leftMargin + (layoutParams.sizeFit == LayoutParams.FitType.HEIGHT ? leftItem.getMeasuredHeight() : leftItem.getMeasuredWidth()) + layoutParams.rightMargin);
                otherItemsWidth += leftItem.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;

                // Heights include the vertical margins, and the tallest item sets the wrap height
                // of the bar.
                int itemHeight = leftItem.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                if (maxHeight <= itemHeight)
                    maxHeight = itemHeight;

            }
        }

        //measure RightItems
        int countRight = rightItems.size();
        if (countRight > 0) {
            for (int i = 0; i < countRight; i++) {
                View rightItem = rightItems.get(i);
                measureChild(rightItem, widthMeasureSpec, heightMeasureSpec);
                LayoutParams layoutParams = (LayoutParams) rightItem.getLayoutParams();

                // Same two-width accounting as for the left items.
                rightItemsWidth += (layoutParams.leftMargin + (layoutParams.sizeFit == LayoutParams.FitType.HEIGHT ? rightItem.getMeasuredHeight() : rightItem.getMeasuredWidth()) + layoutParams.rightMargin);
                otherItemsWidth += rightItem.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;

                int itemHeight = rightItem.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                if (maxHeight <= itemHeight)
                    maxHeight = itemHeight;

            }
        }

        //measure title
        if (titleView != null) {
            LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();

            // With a bounded width the title is capped. Without fitRest it gets what is left after
            // reserving the wider side twice, so it can be centred without overlapping either
            // group. With fitRest it gets everything between the groups. Example: wSize 1000, left
            // 200 and right 120 give AT_MOST 600 without fitRest and 680 with it.
            if (wMode != MeasureSpec.UNSPECIFIED) {

                if (!layoutParams.fitRest) {
                    int maxW = leftItemsWidth > rightItemsWidth ? leftItemsWidth : rightItemsWidth;
                    maxW *= 2;
                    maxW = wSize - maxW;

                    titleMeasureSpec = MeasureSpec.makeMeasureSpec(maxW, MeasureSpec.AT_MOST);
                } else {
                    titleMeasureSpec = MeasureSpec.makeMeasureSpec(wSize - leftItemsWidth - rightItemsWidth, MeasureSpec.AT_MOST);
                }
            }

            // Under an UNSPECIFIED width titleMeasureSpec stays 0 and the parent's spec passes
            // through. A computed size of 0 still carries the AT_MOST mode bits, so that spec is
            // non-zero and is used.
            measureChild(titleView, titleMeasureSpec != 0 ? titleMeasureSpec : widthMeasureSpec, heightMeasureSpec);

            // The title's horizontal margins count toward the bar's content width.
            titleWidth = titleView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            otherItemsWidth += titleWidth;
            titleHeight = titleView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
            if (maxHeight <= titleHeight)
                maxHeight = titleHeight;

        }

        // AT_MOST takes the summed content width capped at the limit, EXACTLY keeps the given
        // size, and UNSPECIFIED uses the content width as it is. Example: AT_MOST 1000 with items
        // summing to 640 gives a width of 640.
        switch (wMode) {
            case MeasureSpec.AT_MOST:
                wSize = otherItemsWidth > wSize ? wSize : otherItemsWidth;
                break;
            case MeasureSpec.EXACTLY:

                break;
            case MeasureSpec.UNSPECIFIED:
                wSize = otherItemsWidth;
                break;
        }
        // Height follows the same rule, using the tallest item including its margins.
        switch (hMode) {
            case MeasureSpec.AT_MOST:
                hSize = maxHeight > hSize ? hSize : maxHeight;
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
                hSize = maxHeight;
                break;
        }

        setMeasuredDimension(wSize, hSize);
    }

    /**
     * Wraps the background (or, lacking one, the image) of a clickable non-title item
     * in a PressFeedbackDrawable.
     */
    private void applyPressFeedback(View view) {
        if (view.isClickable()) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();

            // Children without params and the title are skipped. The instanceof checks stop an
            // already wrapped drawable from being wrapped again, since this runs on every measure
            // pass.
            if (params != null && params.componentStyle != LayoutParams.ComponentStyle.TITLE) {
                if (view.getBackground() != null && !(view.getBackground() instanceof PressFeedbackDrawable)) {
                    Drawable drawable = view.getBackground();
                    PressFeedbackDrawable pressFeedbackDrawable = new PressFeedbackDrawable(drawable);
                    // setBackground exists from API 16; older platforms use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        view.setBackground(pressFeedbackDrawable);
                    else
                        view.setBackgroundDrawable(pressFeedbackDrawable);

                } else if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    if (imageView.getDrawable() != null && !(imageView.getDrawable() instanceof PressFeedbackDrawable)) {
                        Drawable drawable = imageView.getDrawable();
                        imageView.setImageDrawable(new PressFeedbackDrawable(drawable));
                    }
                }

            }
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Replaces ViewGroup's version so margins come off the available size and fixed sizes are
        // clamped to it. The cast relies on onMeasure having converted the child's params first.
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

        int widthSize = MeasureSpec.getSize(parentWidthMeasureSpec) - layoutParams.leftMargin - layoutParams.rightMargin;
        int wMode = MeasureSpec.getMode(parentWidthMeasureSpec);
        int heightSize = MeasureSpec.getSize(parentHeightMeasureSpec) - layoutParams.topMargin - layoutParams.bottomMargin;
        int hMode = MeasureSpec.getMode(parentHeightMeasureSpec);

        int childWidthMeasureSpec, childHeightMeasureSpec;
        // Under an UNSPECIFIED parent, MATCH_PARENT and WRAP_CONTENT both become UNSPECIFIED,
        // letting the child choose, and a fixed width is used exactly. Otherwise a fixed width is
        // clamped to the space left after margins.
        switch (layoutParams.width) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                if (wMode == MeasureSpec.UNSPECIFIED)
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.UNSPECIFIED);
                else
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                break;
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                if (wMode == MeasureSpec.UNSPECIFIED)
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.UNSPECIFIED);
                else
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
                break;

            default:
                if (wMode == MeasureSpec.UNSPECIFIED)
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
                else
                    childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(layoutParams.width, widthSize), MeasureSpec.EXACTLY);
                break;
        }

        // Example: an EXACTLY 56 parent height with margins 4 and 4 leaves 48. A fixed height of
        // 60 then becomes EXACTLY 48, MATCH_PARENT becomes EXACTLY 48 and WRAP_CONTENT becomes
        // AT_MOST 48.
        switch (layoutParams.height) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                if (hMode == MeasureSpec.UNSPECIFIED)
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.UNSPECIFIED);
                else
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                break;
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                if (hMode == MeasureSpec.UNSPECIFIED)
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.UNSPECIFIED);
                else
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
                break;
            default:
                if (hMode == MeasureSpec.UNSPECIFIED)
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
                else
                    childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(layoutParams.height, heightSize), MeasureSpec.EXACTLY);
                break;
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // hCenter is the vertical middle of the bar in local coordinates. Each child is centred on
        // it unless the child is at least as tall as the bar, in which case it fills the full
        // height.
        int w = r - l;
        int hCenter = b - t;
        hCenter >>= 1;
        int h = b - t;

        int left = 0, right = 0;

        int countLeft = leftItems.size();
        int countRight = rightItems.size();

        //layout left items
        if (countLeft > 0) {
            left = 0;
            for (int i = 0; i < countLeft; i++) {
                View child = leftItems.get(i);
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                left += layoutParams.leftMargin;

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int top, bottom;

                // WIDTH squares the item using its measured width as the height, and HEIGHT uses
                // its measured height as the width. The view is laid out at that square size even
                // though it was measured otherwise.
                if (layoutParams.sizeFit != LayoutParams.FitType.NONE) {
                    switch (layoutParams.sizeFit) {
                        case WIDTH:
                            childHeight = childWidth;
                            break;
                        case HEIGHT:
                            childWidth = childHeight;
                            break;
                    }
                }

                right = left + childWidth;

                if (childHeight >= h) {
                    top = 0;
                    bottom = h;
                } else {
                    // Example: a bar height of 56 gives hCenter 28, so a 24-high child spans 16 to
                    // 40.
                    top = hCenter - (childHeight >> 1);
                    bottom = hCenter + (childHeight >> 1);
                }

                child.layout(left, top, right, bottom);
                // left ends just past this item's right margin, which is where the next left item,
                // or the title space, begins.
                left = right + layoutParams.rightMargin;

            }
        }

        //layout rightItems
        if (countRight > 0) {
            // Right items are placed inward from the right edge, each item's right margin taken
            // before its width.
            right = w;
            for (int i = 0; i < countRight; i++) {
                View child = rightItems.get(i);
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                right -= layoutParams.rightMargin;

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int top, bottom;

                if (layoutParams.sizeFit != LayoutParams.FitType.NONE) {
                    switch (layoutParams.sizeFit) {
                        case WIDTH:
                            childHeight = childWidth;
                            break;
                        case HEIGHT:
                            childWidth = childHeight;
                            break;
                    }
                }

                int childLeft = right - childWidth;

                if (childHeight >= h) {
                    top = 0;
                    bottom = h;
                } else {
                    top = hCenter - (childHeight >> 1);
                    bottom = hCenter + (childHeight >> 1);
                }

                child.layout(childLeft, top, right, bottom);
                // right ends before this item's left margin, marking the inner edge of the
                // right-hand group.
                right = childLeft - layoutParams.leftMargin;

            }
        } else {
            // With no right items the full width up to w is free for the title.
            right = w;
        }

        //layout titleView
        if (titleView != null) {
            LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
            // The title stays symmetric about the centre. Its left edge is the larger of the wider
            // side group's extent and the offset that centres its measured width, and the right
            // edge mirrors it. Example: w 1000, left 200, right 880 and a 400-wide title give
            // max(200, 300) = 300, so the title spans 300 to 700. A 700-wide title gives 200 to
            // 800.
            int titleLeft = Math.max(left > (w - right) ? left : w - right, (w - titleView.getMeasuredWidth()) >> 1);
            int titleRight = w - titleLeft;

            // fitRest instead stretches the title across the whole gap between the groups, inset
            // by its own margins, so it is not centred when the groups differ in width.
            if (layoutParams.fitRest) {
                titleLeft = left + layoutParams.leftMargin;
                titleRight = right - layoutParams.rightMargin;
            }

            int titleTop, titleBottom;
            if (titleView.getMeasuredHeight() >= h) {
                titleTop = 0;
                titleBottom = h;
            } else {
                titleTop = hCenter - (titleView.getMeasuredHeight() >> 1);
                titleBottom = hCenter + (titleView.getMeasuredHeight() >> 1);
            }
            titleView.layout(titleLeft, titleTop, titleRight, titleBottom);
        }

    }

    /**
     * These overrides make addView and XML inflation produce this class's LayoutParams;
     * checkLayoutParams rejects any other type so that conversion takes place.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return toLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return newDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    public LayoutParams toLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public LayoutParams newDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Adds three settings to the margins: a component style that picks the group a child joins, a
     * sizeFit that squares an item, and fitRest for the title. Each defaults to NONE or false.
     */
    public static class LayoutParams extends MarginLayoutParams {
        ComponentStyle componentStyle = ComponentStyle.NONE;
        FitType sizeFit = FitType.NONE;
        boolean fitRest = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.NavigationLayout_Layout);

            // Only attributes present in the set are visited. Each integer read is used as a
            // position in values(), so componentStyle 0 to 3 gives LEFT_ITEM, RIGHT_ITEM, TITLE
            // and NONE, and sizeFit 0 to 2 gives WIDTH, HEIGHT and NONE.
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int index = a.getIndex(i);
                if (index == AppResources.Styleable.NavigationLayout_Layout_layout_componentStyle) {
                    componentStyle = ComponentStyle.values()[a.getInt(index, NavigationLayout.LayoutParams.ComponentStyle.NONE.value)];
                } else if (index == AppResources.Styleable.NavigationLayout_Layout_layout_fitRest)
                    fitRest = a.getBoolean(index, false);
                else if (index == AppResources.Styleable.NavigationLayout_Layout_layout_sizeFit) {
                    sizeFit = FitType.values()[a.getInt(index, NavigationLayout.LayoutParams.ComponentStyle.NONE.value)];
                }
            }

        }

        public void setComponentStyle(ComponentStyle style) {
            componentStyle = style;
        }

        /**
         * The fit type changes both an item's contribution to the side widths in onMeasure and its
         * laid-out size in onLayout.
         */
        public void setFitType(FitType type){this.sizeFit = type;}

        /**
         * XML values map to these constants by declaration order, not by the value field.
         */
        public enum FitType{
            WIDTH(0),HEIGHT(1),NONE(-1);
            int value;
            FitType(int value){
                this.value = value;
            }
        }

        /**
         * Declaration order matches each value, so values()[value] returns the same constant.
         */
        public enum ComponentStyle {

            LEFT_ITEM(0), RIGHT_ITEM(1), TITLE(2), NONE(3);

            int value;

            ComponentStyle(int value) {
                this.value = value;
            }
        }

    }
}
