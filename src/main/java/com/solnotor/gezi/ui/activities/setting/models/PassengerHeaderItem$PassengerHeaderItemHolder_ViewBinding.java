/*
 * Binds the sign-in button of the passenger header row to the holder's signInButton field by id,
 * failing at construction if it is missing. unbind nulls the field and the holder reference and
 * throws on a repeated call.
 */
package com.solnotor.gezi.ui.activities.setting.models;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class PassengerHeaderItem$PassengerHeaderItemHolder_ViewBinding<T extends PassengerHeaderItem.PassengerHeaderItemHolder> implements Unbinder {
  protected T target;

  public PassengerHeaderItem$PassengerHeaderItemHolder_ViewBinding(T target, View view) {
    this.target = target;

    target.signInButton = Utils.findRequiredView(view, R.id.setting_sign_in_button, "field 'signInButton'");
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.signInButton = null;

    this.target = null;
  }
}
