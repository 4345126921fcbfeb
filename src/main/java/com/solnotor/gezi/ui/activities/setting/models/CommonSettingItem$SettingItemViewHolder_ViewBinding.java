/*
 * Wires the views of a common setting row into the holder's fields by id, and clears them again.
 * The constructor fails for any id it cannot find in the row view. unbind nulls the fields and the
 * holder reference, so it can run only once per binding.
 */
package com.solnotor.gezi.ui.activities.setting.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class CommonSettingItem$SettingItemViewHolder_ViewBinding<T extends CommonSettingItem.SettingItemViewHolder> implements Unbinder {
  protected T target;

  public CommonSettingItem$SettingItemViewHolder_ViewBinding(T target, View view) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
    target.info = Utils.findRequiredViewAsType(view, R.id.info, "field 'info'", TextView.class);
    // The arrow is fetched as a plain View, so no type cast is checked for it.
    target.arrow = Utils.findRequiredView(view, R.id.arrow, "field 'arrow'");
    target.icon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.info = null;
    target.arrow = null;
    target.icon = null;

    this.target = null;
  }
}
