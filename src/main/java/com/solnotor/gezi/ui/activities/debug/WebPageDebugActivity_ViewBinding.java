/*
 * Binds the four views of WebPageDebugActivity by id into its fields at construction, and unbind
 * sets them back to null. findRequiredViewAsType fails when a view is missing or has another type,
 * and each description string names the field in that error.
 */
package com.solnotor.gezi.ui.activities.debug;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.CleanableEditText;

public class WebPageDebugActivity_ViewBinding<T extends WebPageDebugActivity> implements Unbinder {
  protected T target;

  public WebPageDebugActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.web_title, "field 'mTitle'", CleanableEditText.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menu'", TextView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so the bindings can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.menu = null;
    target.mContainer = null;
    target.back = null;

    this.target = null;
  }
}
