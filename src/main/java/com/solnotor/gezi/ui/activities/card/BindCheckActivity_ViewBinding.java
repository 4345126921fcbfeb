/*
 * Binds BindCheckActivity's four views by id, wires clicks on the phone tips view to phone_tips,
 * and releases everything in unbind.
 */
package com.solnotor.gezi.ui.activities.card;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.CleanableEditText;

public class BindCheckActivity_ViewBinding<T extends BindCheckActivity> implements Unbinder {
  protected T target;

  private View phoneTipsView;

  public BindCheckActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field when the view is missing or has
    // another type.
    target.phone_number = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phone_number'", CleanableEditText.class);
    target.card_icon = Utils.findRequiredViewAsType(source, R.id.card_icon, "field 'card_icon'", ImageView.class);
    target.card_desc = Utils.findRequiredViewAsType(source, R.id.card_desc, "field 'card_desc'", TextView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", Button.class);
    view = Utils.findRequiredView(source, R.id.phone_tips, "method 'phone_tips'");
    phoneTipsView = view;
    // Clicks pass through ButterKnife's debouncing listener, which collapses rapid repeats, before
    // calling phone_tips.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phone_tips();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one ends by clearing target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phone_number = null;
    target.card_icon = null;
    target.card_desc = null;
    target.next = null;

    // Detaching the listener drops the tips view's reference back to the activity.
    phoneTipsView.setOnClickListener(null);
    phoneTipsView = null;

    this.target = null;
  }
}
