/*
 * Sets ChangePasswordActivity's two password fields and its commit button from the layout. Button
 * clicks reach onCommitButtonClick through a debouncing listener that drops rapid repeat taps. The
 * button view is also kept in commitButtonView so unbind can detach that listener after nulling
 * the fields. Binding fails at once if a view is missing or of the wrong type, and a second unbind
 * throws because target was already cleared.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;

public class ChangePasswordActivity_ViewBinding<T extends ChangePasswordActivity> implements Unbinder {
  protected T target;

  private View commitButtonView;

  public ChangePasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.newPasswordInput = Utils.findRequiredViewAsType(source, R.id.new_password_input, "field 'newPasswordInput'", EditText.class);
    target.oldPasswordInput = Utils.findRequiredViewAsType(source, R.id.old_password_input, "field 'oldPasswordInput'", EditText.class);
    View view;
    // The clicked view is passed on unchanged, because onCommitButtonClick takes a View parameter.
    view = Utils.findRequiredView(source, R.id.commit_pwd, "field 'commit_pwd' and method 'onCommitButtonClick'");
    target.commit_pwd = Utils.castView(view, R.id.commit_pwd, "field 'commit_pwd'", Button.class);
    commitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommitButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.newPasswordInput = null;
    target.oldPasswordInput = null;
    target.commit_pwd = null;

    commitButtonView.setOnClickListener(null);
    commitButtonView = null;

    this.target = null;
  }
}
