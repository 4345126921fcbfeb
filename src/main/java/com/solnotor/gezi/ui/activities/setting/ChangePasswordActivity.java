/*
 * Lets the user change the login password by entering the old one and the new one. Both fields
 * accept only ASCII letters and digits through an input filter. Every text change in either field
 * re-runs updateCommitButton, which enables commit once both fields hold at least six characters.
 * On commit, identical passwords are rejected locally; otherwise the pair goes to the auth
 * service. A success result sets RESULT_OK and finishes the screen, first opening main tab 0 when
 * the launching intent carries back_to_tab.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnotor.gezi.R;
import com.solnotor.gezi.api.service.AuthService;

import java.util.regex.Pattern;

import unnamed.ApiResponse;
import unnamed.ChangePasswordBody;
import unnamed.ErrorHandler;
import unnamed.PageRouter;
import unnamed.RetrofitClient;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import unnamed.TitledActivity;
import unnamed.ToastUtil;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChangePasswordActivity extends TitledActivity {

    @BindView(R.id.new_password_input)
    EditText newPasswordInput;
    @BindView(R.id.old_password_input)
    EditText oldPasswordInput;
    @BindView(R.id.commit_pwd)
    Button commit_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);
        setTitle(R.string.change_login_password_title);

        // Re-evaluate the commit button whenever either password field changes
        Observable.just(newPasswordInput, oldPasswordInput)
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return observeText((EditText) o);
                    }

                    public Observable<TextViewTextChangeEvent> observeText(EditText editText) {
                        return RxTextView.textChangeEvents(editText);
                    }
                })
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        updateCommitButton((TextViewTextChangeEvent) o);
                    }
                });

        // The text class with the password variation masks typed characters; setting it in code
        // overrides whatever the layout declares.
        oldPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        InputFilter letter_number = new InputFilter() {
            // Matches any text with at least one character outside 0-9, a-z and A-Z. (?s) lets the
            // dot span line breaks, so a newline cannot stop the match.
            final String REGEX = "(?s).*[^0-9a-zA-Z].*";

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                InputFilter letter_filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Checks only the inserted slice: returning "" drops the whole insertion
                        // and null keeps it. For example, pasting "ab#1" is rejected entirely,
                        // while typing "a" is kept.
                        if (Pattern.matches(REGEX, source.subSequence(start, end).toString()))
                            return "";
                        else return null;
                    }
                };
                return letter_filter.filter(source, start, end, dest, dstart, dend);
            }
        };

        // The letter filter runs first, ahead of the field's existing first filter. This requires
        // the field to already have at least one filter, since getFilters()[0] on an empty array
        // throws.
        oldPasswordInput.setFilters(new InputFilter[]{letter_number, oldPasswordInput.getFilters()[0]});
        newPasswordInput.setFilters(new InputFilter[]{letter_number, newPasswordInput.getFilters()[0]});
    }

    private void updateCommitButton(TextViewTextChangeEvent changeEvent) {
        // Reads both fields directly and ignores the event argument. For example, old "abc123" and
        // new "abc12" give lengths 6 and 5, so the button stays disabled.
        boolean enable = newPasswordInput.getText().length() >= 6 && oldPasswordInput.getText().length() >= 6;
        commit_pwd.setEnabled(enable);
        // Clickable is set together with enabled, so taps are ignored while the button is off.
        commit_pwd.setClickable(enable);
    }

    @OnClick(R.id.commit_pwd)
    public void onCommitButtonClick(View view) {
        // An exact string comparison runs before any request, so an unchanged password is never
        // sent.
        if (oldPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())) {
            ToastUtil.showToast("新密码不可与原密码一致");
        } else {
            RetrofitClient.createServiceWithResult(AuthService.class)
                    .rxPostNewLoginPwd(new ChangePasswordBody(oldPasswordInput.getText().toString(), newPasswordInput.getText().toString()))
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleResponse((ApiResponse) o);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Shows the failure message and hides the loading indicator; the
                            // screen stays open for another attempt.
                            ErrorHandler.showError(e, "密码修改失败", true);
                            hideLoading();
                        }

                        public void handleResponse(ApiResponse apiResponse) {
                            // Reaching onNext counts as success here; the response object's fields
                            // are not read.
                            hideLoading();
                            ToastUtil.showToast("登录密码修改成功");
                            setResult(RESULT_OK);
                            // Only the presence of back_to_tab is checked; its value is not read.
                            if (getIntent().hasExtra("back_to_tab")) {
                                PageRouter.openMainTab(ChangePasswordActivity.this, 0);
                            }
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
