/*
 * Sets GuideActivity's pager and indicator fields from views found under the given root, and
 * clears them again on unbind. A missing view or a view of the wrong type throws at bind time.
 * Unbinding twice throws, because target is nulled on the first call.
 */
package com.solnotor.gezi.ui.activities.guide;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitato.lib_core.widget.support.CircleIndicator;
import com.solnotor.gezi.R;

public class GuideActivity_ViewBinding<T extends GuideActivity> implements Unbinder {
  protected T target;

  public GuideActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.indicator = null;

    this.target = null;
  }
}
