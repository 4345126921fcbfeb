/*
 * Wires LoginAssistantDialog's two TextView fields to their layout views and clears them again on
 * unbind.
 */
package com.solnotor.gezi.ui.activities.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class LoginAssistantDialog_ViewBinding<T extends LoginAssistantDialog> implements Unbinder {
  protected T target;

  /**
   * Each lookup is "required", so a layout missing either id, or holding a view of the wrong type,
   * fails here and does not leave the field null.
   */
  public LoginAssistantDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.customerPhone = Utils.findRequiredViewAsType(source, R.id.customer_phone, "field 'customerPhone'", TextView.class);
    target.customerOnline = Utils.findRequiredViewAsType(source, R.id.customer_online, "field 'customerOnline'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is cleared at the end of this method, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerPhone = null;
    target.customerOnline = null;

    this.target = null;
  }
}
