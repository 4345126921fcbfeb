/*
 * Looks up the subtitle TextView in an inflated row and assigns it to a
 * PropertyRegular.ViewHolder. unbind nulls that field and throws IllegalStateException if it is
 * called a second time.
 */
package com.solnotor.gezi.ui.properties.models;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class PropertyRegular$ViewHolder_ViewBinding<T extends PropertyRegular.ViewHolder> implements Unbinder {
  protected T target;

  public PropertyRegular$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtitle = null;
  }
}
