/*
 * Shows one small View per ViewPager page in a centered horizontal row and marks the current page.
 * setViewPager() builds the row, listens for page changes and watches the adapter.
 * onPageSelected() swaps drawables and plays an out-animation on the old dot and an in-animation
 * on the new one, while a data-set change rebuilds the row when the page count differs. Sizes,
 * margins, drawables and animators come from XML attributes, with 5dp and built-in resources as
 * fallbacks.
 */
package com.mitato.lib_core.widget.support;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import unnamed.R;

/**
 * Children are bare Views whose background drawables show selected or unselected state.
 */
public class CircleIndicator extends LinearLayout {

    private ViewPager viewPager;
    private PagerAdapter observedAdapter;

    private Animator animatorIn;
    private Animator animatorOut;

    /**
     * Zero-duration copies of the in and out animators, used while building the row so each dot
     * jumps straight to its end state.
     */
    private Animator animatorInInstant;
    private Animator animatorOutInstant;

    /**
     * -1 marks a value as not set, and setupDefaults() swaps any negative value for 5dp.
     */
    private int margin = -1;
    private int indicatorWidth = -1;
    private int indicatorHeight = -1;
    private int animatorResId = R.animator.scale_with_alpha;
    private int animatorReverseResId = 0;
    private int indicatorResId = R.drawable.indicator_radius;
    private int unselectedResId = R.drawable.indicator_un_radius;
    /**
     * Child index of the dot currently marked selected, or -1 when none is, in which case
     * onPageSelected() skips the out-animation.
     */
    private int lastPosition = -1;

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        readAttributes(context, attrs);
        // Runs after readAttributes() because it fills in only the values left negative or zero.
        setupDefaults(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            indicatorWidth = ta.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
            indicatorHeight = ta.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
            margin = ta.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);
            animatorResId = ta.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
            animatorReverseResId = ta.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);
            indicatorResId = ta.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.indicator_radius);
            unselectedResId = ta.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, R.drawable.indicator_un_radius);
            ta.recycle();
        }
    }

    private void setupDefaults(Context context) {
        // On a screen with density 2, 5dp gives 10px, used for width, height and margin alike.
        int radius = dpToPx(5);
        indicatorWidth = indicatorWidth < 0 ? radius : indicatorWidth;
        indicatorHeight = indicatorHeight < 0 ? radius : indicatorHeight;
        margin = margin < 0 ? radius : margin;

        animatorResId = (animatorResId == 0) ? R.animator.scale_with_alpha : animatorResId;

        animatorIn = createAnimator(context);
        animatorInInstant = createAnimator(context);
        animatorInInstant.setDuration(0);

        animatorOut = createReverseAnimator(context);
        animatorOutInstant = createReverseAnimator(context);
        animatorOutInstant.setDuration(0);

        indicatorResId = (indicatorResId == 0) ? R.drawable.indicator_radius : indicatorResId;
        unselectedResId = (unselectedResId == 0) ? R.drawable.indicator_un_radius : unselectedResId;
    }

    private Animator createAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, animatorResId);
    }

    /**
     * Without a reverse resource, the forward animator is loaded again and given
     * ReverseInterpolator, so it plays from its end values back to its start.
     */
    private Animator createReverseAnimator(Context context) {
        Animator animator;

        if (animatorReverseResId == 0) {
            animator = AnimatorInflater.loadAnimator(context, animatorResId);
            animator.setInterpolator(new ReverseInterpolator());
        } else {
            animator = AnimatorInflater.loadAnimator(context, animatorReverseResId);
        }
        return animator;
    }

    /**
     * Set up with {@link ViewPager}
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // With no pager or no adapter, the dots, listener and observer are left as they were.
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            rebuildIndicators();
            // Removing before adding keeps repeated calls from registering the listener twice.
            this.viewPager.removeOnPageChangeListener(pageListener);
            this.viewPager.addOnPageChangeListener(pageListener);
            // The observer leaves the adapter it watched before, so it is never registered twice.
            if (observedAdapter != null) {
                observedAdapter.unregisterDataSetObserver(dataObserver);
            }
            observedAdapter = this.viewPager.getAdapter();
            observedAdapter.registerDataSetObserver(dataObserver);
            // Marks the current page at once; the indicators are new, so no out-animation runs.
            lastPosition = -1;
            pageListener.onPageSelected(this.viewPager.getCurrentItem());
        }
    }

    private void rebuildIndicators() {
        removeAllViews();
        // The row is discarded and recreated, so child i always stands for page i; a count of zero
        // or less leaves it empty.
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }

        int currentItem = viewPager.getCurrentItem();

        for (int i=0; i<count; i++) {
            if (currentItem == i) {
                addIndicator(indicatorResId, animatorInInstant);
            } else {
                addIndicator(unselectedResId, animatorOutInstant);
            }
        }

    }

    /**
     * The same animator object serves every dot of a rebuild, so one that is still running is
     * ended and cancelled before it is pointed at the new view.
     */
    private void addIndicator(int imageResId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }
        View indicator = new View(getContext());
        indicator.setBackgroundResource(imageResId);
        // Margin is set on both sides, so neighbouring dots sit 2 × margin apart.
        addView(indicator, indicatorWidth, indicatorHeight);

        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.leftMargin = margin;
        lp.rightMargin = margin;

        indicator.setLayoutParams(lp);

        animator.setTarget(indicator);
        animator.start();
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
                return;
            }

            // Ending a running animator first leaves its old target at the final values before the
            // animator is retargeted.
            if (animatorOut.isRunning()) {
                animatorOut.end();
                animatorOut.cancel();
            }

            if (animatorIn.isRunning()) {
                animatorIn.end();
                animatorIn.cancel();
            }

            // The previous dot gets the unselected drawable and plays the out-animation.
            if (lastPosition >= 0) {
                // animate out
                View outI = getChildAt(lastPosition);
                outI.setBackgroundResource(unselectedResId);

                animatorOut.setTarget(outI);
                animatorOut.start();
            }

            if (position != lastPosition) {
            }

            // position must be below getChildCount(), which holds when the row was built from the
            // same adapter count.
            View inI = getChildAt(position);
            inI.setBackgroundResource(indicatorResId);

            animatorIn.setTarget(inI);
            animatorIn.start();
            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // Only a change in page count rebuilds the row. With lastPosition 4 and the count
            // dropping from 5 to 3, lastPosition becomes -1; otherwise it takes the pager's
            // current item. rebuildIndicators() marks the current page itself.
            int newCount = viewPager.getAdapter().getCount();
            int currentCount = getChildCount();
            if (newCount == currentCount) {
                return;// nothing to do
            } else if (lastPosition < newCount) {
                lastPosition = viewPager.getCurrentItem();
            } else {
                lastPosition = -1;
            }
            rebuildIndicators();
        }
    };

    /**
     * Reverse Interpolator
     */
     class ReverseInterpolator implements Interpolator {
        private ReverseInterpolator() {
        }

        /**
         * Maps t to |1 - t|: 0 gives 1, 0.25 gives 0.75 and 1 gives 0, so the animation runs
         * backward.
         */
        @Override
        public float getInterpolation(float input) {
            return Math.abs(1.0f - input);
        }
    }

    /**
     * The int cast truncates the float from applyDimension, so 2.6px becomes 2.
     */
    public int dpToPx(float dpSize) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize,
                getResources().getDisplayMetrics());
    }
}
