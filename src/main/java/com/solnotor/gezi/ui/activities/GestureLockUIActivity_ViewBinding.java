/*
 * Wires a GestureLockUIActivity's view fields and click handlers from an inflated layout, and
 * later undoes that wiring. The constructor looks up each required view by id in source and
 * assigns it to the matching field on the target. For the forget, ignore and close views it also
 * keeps the view in a field and attaches a debounced listener that calls the target method of the
 * same name. unbind nulls the target's fields, detaches those three listeners and drops the
 * target, so it can be called only once per binding.
 */
package com.solnotor.gezi.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mitato.lib_core.widget.gesture.GestureLockIndicator;
import com.solnotor.gezi.R;
import com.solnotor.gezi.view.AvatarImageView;
import com.sevenheaven.gesturelock.GestureLock;

public class GestureLockUIActivity_ViewBinding<T extends GestureLockUIActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the same view as target.tv_forget so unbind can still detach its listener after the
   * target's field has been cleared.
   */
  private View viewForget;

  private View viewIgnore;

  private View viewClose;

  public GestureLockUIActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.gestureView = Utils.findRequiredViewAsType(source, R.id.gesture_lock, "field 'gestureView'", GestureLock.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", GestureLockIndicator.class);
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    // A lookup by id that finds nothing fails at once; the description string names both the field
    // and the click method for that error.
    view = Utils.findRequiredView(source, R.id.tv_forget, "field 'tv_forget' and method 'forget'");
    target.tv_forget = Utils.castView(view, R.id.tv_forget, "field 'tv_forget'", TextView.class);
    viewForget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forget();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ignore, "field 'tv_ignore' and method 'ignore'");
    target.tv_ignore = Utils.castView(view, R.id.tv_ignore, "field 'tv_ignore'", TextView.class);
    viewIgnore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ignore();
      }
    });
    target.img_avatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'img_avatar'", AvatarImageView.class);
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'close'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, because the fields and saved views below
    // were cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gestureView = null;
    target.mIndicator = null;
    target.tv_tip = null;
    target.tv_forget = null;
    target.tv_ignore = null;
    target.img_avatar = null;
    target.close = null;

    viewForget.setOnClickListener(null);
    viewForget = null;
    viewIgnore.setOnClickListener(null);
    viewIgnore = null;
    viewClose.setOnClickListener(null);
    viewClose = null;

    this.target = null;
  }
}
