/*
 * Fills the activity's annotated view fields from a root view by id, and routes clicks on the
 * cancel view to cancelButtonClick through a debouncing listener. unbind clears those fields and
 * the click listener, and it may run only once.
 */
package com.solnotor.gezi.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.GZStateLayout;

public class FundSearchActivity_ViewBinding<T extends FundSearchActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the click listener set on the cancel view.
     */
    private View cancelView;

    public FundSearchActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", GZStateLayout.class);
        target.mSearchInput = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'mSearchInput'", EditText.class);
        View view;
        // One lookup serves both the mCancelButton field and the click binding, so the view is
        // found once and then cast to TextView.
        view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancelButton' and method 'cancelButtonClick'");
        target.mCancelButton = Utils.castView(view, R.id.cancel, "field 'mCancelButton'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.cancelButtonClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRecyclerView = null;
        target.mStateLayout = null;
        target.mSearchInput = null;
        target.mCancelButton = null;

        cancelView.setOnClickListener(null);
        cancelView = null;

        this.target = null;
    }
}
