/*
 * Connects the gesture password toggle to the holder's switchView field, failing in the
 * constructor if the row view has no view with that id or it is not an ShSwitchView. unbind clears
 * the field and the holder reference and throws if called a second time.
 */
package com.solnotor.gezi.ui.activities.setting.models;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.sevenheaven.iosswitch.ShSwitchView;

public class GesturePasswordOpenStateItem$HeaderViewHolder_ViewBinding<T extends GesturePasswordOpenStateItem.HeaderViewHolder> implements Unbinder {
  protected T target;

  public GesturePasswordOpenStateItem$HeaderViewHolder_ViewBinding(T target, View view) {
    this.target = target;

    target.switchView = Utils.findRequiredViewAsType(view, R.id.gesture_toggle, "field 'switchView'", ShSwitchView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.switchView = null;

    this.target = null;
  }
}
