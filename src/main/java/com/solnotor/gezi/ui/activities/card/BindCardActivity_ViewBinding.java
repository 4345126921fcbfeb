/*
 * Binds BindCardActivity's six views by id, routes clicks on the card tips view to cardTips, and
 * undoes all of it in unbind. The constructor fills the fields the activity's listeners use, so it
 * must run before setupViews touches them.
 */
package com.solnotor.gezi.ui.activities.card;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.CleanableEditText;

public class BindCardActivity_ViewBinding<T extends BindCardActivity> implements Unbinder {
  protected T target;

  private View cardTipsView;

  public BindCardActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field when the view is missing from the
    // layout or has a different type.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", CleanableEditText.class);
    target.id_number = Utils.findRequiredViewAsType(source, R.id.id_number, "field 'id_number'", CleanableEditText.class);
    target.card_number = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'card_number'", CleanableEditText.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", Button.class);
    target.agreementCheckBox = Utils.findRequiredViewAsType(source,R.id.agreement_checkbox,"field 'agreementCheckBox'",CheckBox.class);
    target.agreementContentTextView = Utils.findRequiredViewAsType(source,R.id.agreement_content,"field 'agreementContentTextView'",TextView.class);
    view = Utils.findRequiredView(source, R.id.card_tips, "method 'cardTips'");
    cardTipsView = view;
    // ButterKnife's debouncing listener collapses rapid repeated clicks before calling cardTips.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cardTips();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one ends by clearing target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.id_number = null;
    target.card_number = null;
    target.next = null;
    target.agreementCheckBox = null;
    target.agreementContentTextView = null;

    // Removing the listener drops the tips view's reference back to the activity.
    cardTipsView.setOnClickListener(null);
    cardTipsView = null;

    this.target = null;
  }
}
