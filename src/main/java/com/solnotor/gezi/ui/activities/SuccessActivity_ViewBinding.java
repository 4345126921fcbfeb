/*
 * Looks up the success TextView by id and assigns it to the SuccessActivity target; unbind clears
 * that field and the target, and a second unbind throws because the target is already null.
 */
package com.solnotor.gezi.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class SuccessActivity_ViewBinding<T extends SuccessActivity> implements Unbinder {
  protected T target;

  public SuccessActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.success = Utils.findRequiredViewAsType(source, R.id.success, "field 'success'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.success = null;

    this.target = null;
  }
}
