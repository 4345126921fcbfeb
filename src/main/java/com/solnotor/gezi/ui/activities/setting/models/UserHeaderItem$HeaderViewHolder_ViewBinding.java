/*
 * Finds the avatar image and the name text in the user header row and stores them in the holder,
 * throwing during construction if either id is missing or has the wrong view type. unbind clears
 * both fields and the holder reference; a second call throws IllegalStateException.
 */
package com.solnotor.gezi.ui.activities.setting.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class UserHeaderItem$HeaderViewHolder_ViewBinding<T extends UserHeaderItem.HeaderViewHolder> implements Unbinder {
  protected T target;

  public UserHeaderItem$HeaderViewHolder_ViewBinding(T target, View view) {
    this.target = target;

    target.avatarImage = Utils.findRequiredViewAsType(view, R.id.avatar, "field 'avatarImage'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(view, R.id.name, "field 'userName'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarImage = null;
    target.userName = null;

    this.target = null;
  }
}
