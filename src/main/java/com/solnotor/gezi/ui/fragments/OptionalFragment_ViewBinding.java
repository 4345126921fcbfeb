/*
 * Binds OptionalFragment's five annotated views and routes search-button clicks to its onClick,
 * then undoes both in unbind. Every lookup is required, so a layout missing any of these ids makes
 * the constructor throw.
 */
package com.solnotor.gezi.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.GZStateLayout;
import com.sevenheaven.segmentcontrol.SegmentControl;

public class OptionalFragment_ViewBinding<T extends OptionalFragment> implements Unbinder {
  protected T target;

  /**
   * Only the search button has a listener, so it is the one view kept here for detaching in
   * unbind.
   */
  private View searchButtonView;

  public OptionalFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", GZStateLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.search_btn, "field 'mSearchButton' and method 'onClick'");
    target.mSearchButton = Utils.castView(view, R.id.search_btn, "field 'mSearchButton'", ImageView.class);
    searchButtonView = view;
    // The debounced listener filters quick repeat taps before they reach onClick, which starts
    // FundSearchActivity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSegmentControl = Utils.findRequiredViewAsType(source, R.id.segment_control, "field 'mSegmentControl'", SegmentControl.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mStateLayout = null;
    target.mSwipeRefreshLayout = null;
    target.mSearchButton = null;
    target.mSegmentControl = null;

    // The listener captures target, so detaching it stops the button from holding a reference to
    // the fragment.
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;

    this.target = null;
  }
}
