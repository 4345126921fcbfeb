/*
 * Binds MainActivity's tab layout and three tab views from the inflated layout, and routes clicks
 * on the home, discover and assets areas to tabClick through debounced listeners. The assets click
 * listener sits on R.id.rl_assets, while the mTabAssets field is R.id.ll_assets, so the clicked
 * view and the view marked selected are different views. unbind clears the fields, the listeners
 * and then the target.
 */
package com.solnotor.gezi.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View viewHomePage;

  private View viewDiscover;

  private View viewAssets;

  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.ll_home_page, "field 'mTabHomePage' and method 'tabClick'");
    target.mTabHomePage = view;
    viewHomePage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tabClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_discover, "field 'mTabOptional' and method 'tabClick'");
    target.mTabOptional = view;
    viewDiscover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tabClick(v);
      }
    });
    target.mTabAssets = Utils.findRequiredView(source, R.id.ll_assets, "field 'mTabAssets'");
    // Only a listener is attached here; no field is assigned, so the view is kept in viewAssets
    // for unbind.
    view = Utils.findRequiredView(source, R.id.rl_assets, "method 'tabClick'");
    viewAssets = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tabClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call has already set the saved views and the target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.mTabHomePage = null;
    target.mTabOptional = null;
    target.mTabAssets = null;

    viewHomePage.setOnClickListener(null);
    viewHomePage = null;
    viewDiscover.setOnClickListener(null);
    viewDiscover = null;
    viewAssets.setOnClickListener(null);
    viewAssets = null;

    this.target = null;
  }
}
