/*
 * Finds the title, state, amount and date TextViews in an inflated row and assigns them to a
 * RegularNormal.ViewHolder; unbind releases all four references.
 */
package com.solnotor.gezi.ui.regular.models;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class RegularNormal$ViewHolder_ViewBinding<T extends RegularNormal.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Reached through ButterKnife.bind in the ViewHolder constructor. A missing id throws, and the
   * description string gives the field name.
   */
  public RegularNormal$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of quietly succeeding.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.state = null;
    target.amount = null;
    target.date = null;
  }
}
