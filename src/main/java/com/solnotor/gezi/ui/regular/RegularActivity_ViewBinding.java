/*
 * Finds the state layout and the recycler view in the activity's content and assigns them to its
 * fields. unbind nulls both fields and throws IllegalStateException on a second call.
 */
package com.solnotor.gezi.ui.regular;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.GZStateLayout;
import com.solnotor.gezi.view.RecyclerViewExt;

public class RegularActivity_ViewBinding<T extends RegularActivity> implements Unbinder {
  protected T target;

  public RegularActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is not found in the
    // layout.
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_view, "field 'mStateLayout'", GZStateLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewExt.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStateLayout = null;
    target.mRecyclerView = null;
  }
}
