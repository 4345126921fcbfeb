/*
 * Binds a ResetTransPassword screen's views from a source view. It fills the target's two display
 * fields and its commit button, and keeps the button so a debounced click can call setTransPwd.
 * unbind must follow construction exactly once: it nulls the target's fields and detaches the
 * click listener.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mitato.lib_core.widget.RowInputView;
import com.solnotor.gezi.R;

public class ResetTransPassword_ViewBinding<T extends ResetTransPassword> implements Unbinder {

  protected T target;

  /**
   * Held separately from target.commit_trans so unbind can still reach the button to remove its
   * listener after the target's field is nulled.
   */
  private View commitView;

  public ResetTransPassword_ViewBinding(final T target, View source) {
    this.target = target;

    target.trans_password = Utils.findRequiredViewAsType(
        source,
        R.id.trans_password,
        "field 'trans_password'",
        RowInputView.class);

    target.trans_tip =
        Utils.findRequiredViewAsType(source, R.id.trans_tip, "field 'trans_tip'", TextView.class);

    // Looked up once as a plain View, then cast for the field, so the same instance serves as both
    // the field and the click source.
    View commit_trans = Utils
        .findRequiredView(
            source,
            R.id.commit_trans,
            "field 'commit_trans' and method 'setTransPwd'");

    target.commit_trans = Utils
        .castView(commit_trans, R.id.commit_trans, "field 'commit_trans'", Button.class);

    commitView = commit_trans;

    commit_trans.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setTransPwd();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; a second call throws before touching commitView,
    // which is already null by then.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.trans_password = null;

    target.trans_tip = null;

    target.commit_trans = null;

    commitView.setOnClickListener(null);
    commitView = null;

    this.target = null;
  }
}
