/*
 * RecyclerView that keeps one accessibility delegate in a field and, through a recycler listener,
 * puts it back on each item view as its holder is recycled.
 */
package com.solnotor.gezi.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AccessibilityStatDelegate;

public class RecyclerViewExt extends RecyclerView {

    private View.AccessibilityDelegate accessibilityDelegate;

    public RecyclerViewExt(Context context) {
        this(context, null);
    }

    public RecyclerViewExt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default delegate is the shared instance from
        // AccessibilityStatDelegate.getInstance().
        setAccessibilityDelegateForItem(AccessibilityStatDelegate.getInstance());
        // Re-apply the item accessibility delegate whenever a view holder is recycled
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onViewRecycled(ViewHolder holder) {
                // With a null field nothing is set, so holders keep whatever delegate they had.
                if ((holder != null) && (holder.itemView != null) && (accessibilityDelegate != null)) {
                    holder.itemView.setAccessibilityDelegate(accessibilityDelegate);
                }
            }
        });
    }

    /**
     * The field is read at recycle time, so a new delegate reaches only holders recycled after
     * this call.
     */
    public void setAccessibilityDelegateForItem(View.AccessibilityDelegate delegate) {
        accessibilityDelegate = delegate;
    }
}
