/*
 * Binds EnsuranceActivity's RecyclerView field to R.id.recycler_view and nulls it on unbind.
 */
package com.solnotor.gezi.ui.activities.glory;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class EnsuranceActivity_ViewBinding<T extends EnsuranceActivity> implements Unbinder {
  protected T target;

  public EnsuranceActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A required lookup: a missing view, or one that is not a RecyclerView, fails here.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
