/*
 * Assigns the icon, title and total views of a PropertyItemHead holder from the inflated row and
 * nulls them on unbind. Lookups happen in the constructor and fail at once if an id is missing.
 * Unbind may run only once.
 */
package com.solnotor.gezi.ui.properties.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class PropertyItemHead$ViewHolder_ViewBinding<T extends PropertyItemHead.ViewHolder> implements Unbinder {
  protected T target;

  public PropertyItemHead$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.left_icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tag, "field 'title'", TextView.class);
    target.totalAmount = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.title = null;
    target.totalAmount = null;

    this.target = null;
  }
}
