/*
 * Looks up the login fragment's views by id, assigns them to the fragment's fields, and routes
 * their clicks and check changes to its handler methods. The constructor does all lookups and
 * wiring in one pass. The layout must already be inflated and contain every id, or construction
 * fails at the first missing one. unbind reverses the work: it nulls the fragment's fields,
 * detaches each listener and drops the target, and it may run only once.
 */
package com.solnotor.gezi.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.CleanableEditText;
import com.solnotor.gezi.view.LoginLayout;

public class LoginFragment_ViewBinding<T extends LoginFragment> implements Unbinder {
  protected T target;

  /**
   * These keep each view that got a listener, separate from the target's fields, so unbind can
   * still detach the listeners after those fields are nulled. forget_pwd and passenger_register
   * have only these references and no field on the target.
   */
  private View verityCodeView;
  private View passwordTypeView;
  private View imgCloseView;
  private View voiceVerifyView;
  private View loginView;
  private View loginIssueView;
  private View forgetPwdView;
  private View passengerRegisterView;

  public LoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Lookup and cast are split so one view can serve both a field and a handler. The description
    // string is used only in the error message when the view is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.verity_code, "field 'getVerifyCodeButton' and method 'getSMSCode'");
    target.getVerifyCodeButton = Utils.castView(view, R.id.verity_code, "field 'getVerifyCodeButton'", Button.class);
    verityCodeView = view;
    // Debounced listeners filter quick repeated taps before they reach the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getSMSCode(p0);
      }
    });
    // Fields without handlers use findRequiredViewAsType, which does the lookup and the cast in
    // one call.
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", CleanableEditText.class);
    target.enterPassword = Utils.findRequiredViewAsType(source, R.id.enter_password, "field 'enterPassword'", EditText.class);
    target.enterVerifyCode = Utils.findRequiredViewAsType(source, R.id.enter_verify_code, "field 'enterVerifyCode'", EditText.class);
    target.ll_root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'll_root'", LoginLayout.class);
    target.phoneNumberLayout = Utils.findRequiredView(source, R.id.phone_number_layout, "field 'phoneNumberLayout'");
    // The show-password box gets a check-change listener rather than a click listener, so
    // pwdToggle receives the new checked state as its second argument. The cast on the following
    // call is needed because view is typed as a plain View.
    view = Utils.findRequiredView(source, R.id.password_type, "field 'cb_show_pwd' and method 'pwdToggle'");
    target.cb_show_pwd = Utils.castView(view, R.id.password_type, "field 'cb_show_pwd'", CheckBox.class);
    passwordTypeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.pwdToggle(p0, p1);
      }
    });
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'close'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.verificationLayout = Utils.findRequiredView(source, R.id.verification_layout, "field 'verificationLayout'");
    target.verificationSeparator = Utils.findRequiredView(source, R.id.verification_separator, "field 'verificationSeparator'");
    target.imgLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'imgLogo'", ImageView.class);
    target.imgApp = Utils.findRequiredViewAsType(source, R.id.img_app, "field 'imgApp'", ImageView.class);
    target.otherConditionLayout = Utils.findRequiredView(source, R.id.other_condition_layout, "field 'otherConditionLayout'");
    target.registerArrow = Utils.findRequiredViewAsType(source, R.id.register_arrow, "field 'registerArrow'", ImageView.class);
    // Voice verification shares getSMSCode with the verity_code button. The handler receives the
    // clicked view, so it can tell the two apart.
    view = Utils.findRequiredView(source, R.id.voice_verify, "field 'voiceVerifyButton' and method 'getSMSCode'");
    target.voiceVerifyButton = Utils.castView(view, R.id.voice_verify, "field 'voiceVerifyButton'", TextView.class);
    voiceVerifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getSMSCode(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'loginButton' and method 'login'");
    target.loginButton = Utils.castView(view, R.id.btn_login, "field 'loginButton'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.anouncementLayout = Utils.findRequiredView(source, R.id.anouncement, "field 'anouncementLayout'");
    target.bottomInfoLayout = Utils.findRequiredView(source, R.id.bottom_info, "field 'bottomInfoLayout'");
    view = Utils.findRequiredView(source, R.id.login_issue, "field 'loginIssueButton' and method 'loginIssueClick'");
    target.loginIssueButton = Utils.castView(view, R.id.login_issue, "field 'loginIssueButton'", TextView.class);
    loginIssueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginIssueClick(p0);
      }
    });
    // Only a click handler is bound here and no field, so the description mentions just the
    // method.
    view = Utils.findRequiredView(source, R.id.forget_pwd, "method 'forgetPwdAction'");
    forgetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPwdAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.passenger_register, "method 'enterRegister'");
    passengerRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterRegister(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throwing on a null target makes a second unbind fail loudly rather than dereference listener
    // views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fields cleared here must match those assigned in the constructor so the fragment keeps
    // no view references after release.
    target.getVerifyCodeButton = null;
    target.etPhoneNumber = null;
    target.enterPassword = null;
    target.enterVerifyCode = null;
    target.ll_root = null;
    target.phoneNumberLayout = null;
    target.cb_show_pwd = null;
    target.pb = null;
    target.imgClose = null;
    target.verificationLayout = null;
    target.verificationSeparator = null;
    target.imgLogo = null;
    target.imgApp = null;
    target.otherConditionLayout = null;
    target.registerArrow = null;
    target.voiceVerifyButton = null;
    target.loginButton = null;
    target.title = null;
    target.anouncementLayout = null;
    target.bottomInfoLayout = null;
    target.loginIssueButton = null;

    // Each listener is detached before its reference is dropped, so the views no longer hold
    // callbacks that capture the fragment.
    verityCodeView.setOnClickListener(null);
    verityCodeView = null;
    ((CompoundButton) passwordTypeView).setOnCheckedChangeListener(null);
    passwordTypeView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    voiceVerifyView.setOnClickListener(null);
    voiceVerifyView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    loginIssueView.setOnClickListener(null);
    loginIssueView = null;
    forgetPwdView.setOnClickListener(null);
    forgetPwdView = null;
    passengerRegisterView.setOnClickListener(null);
    passengerRegisterView = null;

    // Clearing target last is what arms the double-unbind check above.
    this.target = null;
  }
}
