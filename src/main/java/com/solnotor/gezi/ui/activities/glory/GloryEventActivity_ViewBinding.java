/*
 * Binds GloryEventActivity's RecyclerView and back-button fields to their layout views and clears
 * both on unbind.
 */
package com.solnotor.gezi.ui.activities.glory;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class GloryEventActivity_ViewBinding<T extends GloryEventActivity> implements Unbinder {
  protected T target;

  public GloryEventActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // backButton is a plain View, so the untyped required lookup is used. It still fails if
    // R.id.left_icon is absent from the layout.
    target.backButton = Utils.findRequiredView(source, R.id.left_icon, "field 'backButton'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.backButton = null;

    this.target = null;
  }
}
