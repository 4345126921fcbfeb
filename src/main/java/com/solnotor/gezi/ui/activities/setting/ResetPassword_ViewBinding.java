/*
 * Connects ResetPassword's two view fields to the login_password and commit_pwd views found under
 * the given root view, failing if either is missing or of another type. unbind clears both fields
 * again.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnotor.gezi.R;
import com.solnotor.gezi.view.CleanableEditText;

public class ResetPassword_ViewBinding<T extends ResetPassword> implements Unbinder {
  protected T target;

  public ResetPassword_ViewBinding(T target, View source) {
    this.target = target;

    target.login_password = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'login_password'", CleanableEditText.class);
    target.commit_pwd = Utils.findRequiredViewAsType(source, R.id.commit_pwd, "field 'commit_pwd'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.login_password = null;
    target.commit_pwd = null;

    this.target = null;
  }
}
