/*
 * Binds the two views of a PropertyEmpty holder out of the inflated row, and clears them again on
 * unbind. The constructor fills both fields, and unbind may run only once.
 */
package com.solnotor.gezi.ui.properties.models;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class PropertyEmpty$ViewHolder_ViewBinding<T extends PropertyEmpty.ViewHolder> implements Unbinder {
  protected T target;

  public PropertyEmpty$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.goToday = Utils.findRequiredViewAsType(source, R.id.go_today, "field 'goToday'", Button.class);
    target.loadingLayout = Utils.findRequiredView(source, R.id.progress, "field 'loadingLayout'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails with an exception instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.goToday = null;
    target.loadingLayout = null;

    this.target = null;
  }
}
