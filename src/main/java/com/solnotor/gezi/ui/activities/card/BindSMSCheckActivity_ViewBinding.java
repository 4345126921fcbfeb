/*
 * Connects the views of a BindSMSCheckActivity to its fields and clears them again. The
 * constructor looks up each view by id in the source view, failing if a view is missing or has the
 * wrong type, and sends clicks on the next button to target.next() through a
 * DebouncingOnClickListener. unbind sets every field and the click listener to null and then drops
 * the target, so a second call throws IllegalStateException.
 */
package com.solnotor.gezi.ui.activities.card;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.CleanableEditText;

public class BindSMSCheckActivity_ViewBinding<T extends BindSMSCheckActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View nextView;

  public BindSMSCheckActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.phone_tips = Utils.findRequiredViewAsType(source, R.id.phone_tips, "field 'phone_tips'", TextView.class);
    target.send_sms_code = Utils.findRequiredViewAsType(source, R.id.send_sms_code, "field 'send_sms_code'", TextView.class);
    target.sms_code = Utils.findRequiredViewAsType(source, R.id.sms_code, "field 'sms_code'", CleanableEditText.class);
    target.phone_number = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phone_number'", CleanableEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    nextView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a rapid double
    // tap does not run next() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    target.enterPhoneNumberLayout = Utils.findRequiredView(source, R.id.enter_phonenumber_layout, "field 'enterPhoneNumberLayout'");
    target.phoneNumberDesc = Utils.findRequiredViewAsType(source, R.id.phone_number_desc, "field 'phoneNumberDesc'", TextView.class);
    target.verifyCodeDesc = Utils.findRequiredViewAsType(source, R.id.verify_code_desc, "field 'verifyCodeDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phone_tips = null;
    target.send_sms_code = null;
    target.sms_code = null;
    target.phone_number = null;
    target.next = null;
    target.enterPhoneNumberLayout = null;
    target.phoneNumberDesc = null;
    target.verifyCodeDesc = null;

    nextView.setOnClickListener(null);
    nextView = null;

    this.target = null;
  }
}
