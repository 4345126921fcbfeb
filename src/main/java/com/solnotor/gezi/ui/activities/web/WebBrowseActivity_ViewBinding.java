/*
 * Wires three views of WebBrowseActivity's layout into its fields on construction and clears them
 * again in unbind. Each lookup throws, naming the field, if the id is missing or the view has
 * another type.
 */
package com.solnotor.gezi.ui.activities.web;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenmero.lib_core.ui.navigation.NavigationLayout;
import com.solnotor.gezi.R;

public class WebBrowseActivity_ViewBinding<T extends WebBrowseActivity> implements Unbinder {
  protected T target;

  public WebBrowseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
    target.navLayout = Utils.findRequiredViewAsType(source, R.id.nav_layout, "field 'navLayout'", NavigationLayout.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContainer = null;
    target.navLayout = null;
    target.titleLayout = null;

    this.target = null;
  }
}
