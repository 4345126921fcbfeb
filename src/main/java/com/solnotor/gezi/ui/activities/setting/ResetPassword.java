/*
 * Lets the user set a new login password using a token obtained before this page. On success it
 * either returns to the caller or, on the forgotten-password path, logs in with the new password
 * and opens the home tab. onCreate resolves the phone number and token and wires the input: a
 * filter rejects non-alphanumeric text, the commit button follows the text length, and throttled
 * clicks lead to submitNewPassword. The token is saved in the instance state so a recreated page
 * can still submit. Whether the forget_pwd extra is present picks both the title and the success
 * path.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitato.lib_core.api.exception.ErrorResultException;
import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.Login;
import com.solnotor.gezi.api.service.AuthService;
import com.solnotor.gezi.ui.activities.card.BindSMSCheckActivity;
import com.solnotor.gezi.view.CleanableEditText;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import unnamed.AppPrefs;
import unnamed.ApiResponse;
import unnamed.ChangePasswordBody;
import unnamed.CommonDialog;
import unnamed.ErrorHandler;
import unnamed.LoginBody;
import unnamed.PageRouter;
import unnamed.RetrofitClient;
import unnamed.ResponseSubscriber;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.view.RxView;
import unnamed.TitledActivity;
import unnamed.ToastUtil;
import rx.functions.Action1;

public class ResetPassword extends TitledActivity {

    @BindView(R.id.login_password)
    CleanableEditText login_password;
    @BindView(R.id.commit_pwd)
    Button commit_pwd;

    private String phoneNumber;

    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        ButterKnife.bind(this);
        // The stored phone number wins; the intent extra is used only when none is stored.
        phoneNumber = AppPrefs.getPhoneNumber();
        if (phoneNumber == null) {
            phoneNumber = getIntent().getStringExtra("phone_number");
        }
        // Only the presence of this extra matters, here and in onPasswordReset, not its value.
        if (getIntent().hasExtra("forget_pwd")) {
            setTitle("重新设置登录密码");
        } else {
            setTitle(R.string.login_password);
        }

        // A recreated page takes the token saved by onSaveInstanceState, otherwise the one passed
        // in. Either may be null, which submitNewPassword checks.
        if(savedInstanceState != null){
            token = savedInstanceState.getString("token",null);
        }else{
            token =  getIntent().getStringExtra("token");
        }

        // onCreate already runs on the UI thread, where runOnUiThread executes the Runnable at
        // once, so the input is set up before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupPasswordInput();
            }
        });

    }


    protected void setupPasswordInput() {
        // A null transformation method shows the password characters as plain text rather than
        // masked.
        login_password.setTransformationMethod(null);
        // Rejects any insertion that contains a character outside 0-9, a-z and A-Z: returning an
        // empty string drops the whole inserted text, and null keeps it. For example, typing "a"
        // is kept, but pasting "ab1!" is dropped entirely rather than trimmed to "ab1".
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int srcStart, int srcEnd,
                                       Spanned dst, int dstStart, int dstEnd) {
                boolean matched = false;
                CharSequence input = src.subSequence(srcStart, srcEnd);
                // (?s) lets . also match line breaks, so the pattern still matches when the
                // inserted text spans several lines.
                String regex = "(?s).*[^0-9a-zA-Z].*";
                matched = Pattern.matches(regex, input.toString());
                if (matched) {
                    return "";
                }
                return null;
            }
        };
        // The new filter runs first, followed by the first filter the view already had; any
        // further existing filters are not carried over.
        login_password.setFilters(new InputFilter[]{filter, login_password.getFilters()[0]});

        // The button starts off until the length check below allows it.
        commit_pwd.setEnabled(false);
        commit_pwd.setClickable(false);
        RxTextView.textChanges(login_password)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        updateCommitButton((CharSequence) o);
                    }

                    public void updateCommitButton(CharSequence text) {
                        int textLength = text.length();
                        // The bounds are inclusive: 5 characters keeps the button off, 6 and 20
                        // turn it on, and 21 turns it off again.
                        boolean useable = textLength >= 6
                                && textLength <= 20;
                        commit_pwd.setEnabled(useable);
                        commit_pwd.setClickable(useable);
                    }
                });

        // throttleFirst lets the first click through and ignores further clicks for the next 1000
        // ms, so a double tap sends one request.
        RxView.clicks(commit_pwd)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onCommitClick((Void) o);
                    }

                    public void onCommitClick(Void aVoid) {
                        // The trimmed text is sent. password is null only when the view field is
                        // null, and then the format toast appears instead.
                        String password = null;
                        if (login_password != null) {
                            password = login_password.getText().toString()
                                    .trim();
                        }
                        if (password != null) {
                            submitNewPassword(password);
                        } else {
                            ToastUtil.showToast("密码格式不规范");
                        }
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("token",token);
        super.onSaveInstanceState(outState);
    }

    /**
     * Without a token nothing is sent and the user is told to go back and retry. Otherwise the
     * loading indicator stays up until onError or onPasswordReset hides it.
     */
    private void submitNewPassword(String password) {

        if(token == null){
            ToastUtil.showToast("Token 过期,请返回重试");
            return;
        }

        showLoading();
        RetrofitClient.createServiceWithResult(AuthService.class)
                .rxPostLoginPwd(new ChangePasswordBody(phoneNumber,token, password))
                .subscribe(new ResponseSubscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.showError(e, "密码修改失败", false);
                        ResetPassword.this.hideLoading();
                        // The dialog shows the server message for an ErrorResultException and a
                        // generic failure text otherwise. which 1 opens home tab 0. which 2
                        // restarts from the SMS check with type 5 and back_to_tab, and this page
                        // finishes right after starting it.
                        new CommonDialog.Builder()
                                .setLeftButtonText("返回首页")
                                .setRightButtonText("继续设置")
                                .setMessage(e instanceof ErrorResultException ? e.getMessage() : "登录密码设置失败")
                                .setClickListener(new CommonDialog.ButtonClickListener() {
                                    @Override
                                    public boolean handleClick(int which, String contentText) {
                                        switch (which) {
                                            case 1:
                                                PageRouter.openHomeTab(ResetPassword.this, 0);
                                                break;
                                            case 2:
                                                Intent intent = new Intent(ResetPassword.this,
                                                        BindSMSCheckActivity.class);
                                                intent.putExtra("sms-type", 5);
                                                intent.putExtra("back_to_tab", true);
                                                intent.putExtra("phone_number", AppPrefs
                                                        .getPhoneNumber());
                                                startActivityForResult(intent, 19);
                                                finish();
                                                break;
                                        }
                                        return false;
                                    }
                                })
                                .show(ResetPassword.this);
                    }

                    @Override
                    public void onNext(Object o) {
                        onPasswordReset((ApiResponse<Login>) o);
                    }

                    // On the forgotten-password path the result is set before the follow-up login,
                    // so the caller receives RESULT_OK with should_close when this page finishes.
                    // The other path reports RESULT_OK, opens home tab 0 only when back_to_tab is
                    // present, and finishes.
                    public void onPasswordReset(ApiResponse<Login> response){
                        hideLoading();
                        if (getIntent().hasExtra("forget_pwd")) {
                            //登录成功逻辑
                            Intent intent = new Intent();
                            intent.putExtra("should_close", true);
                            setResult(RESULT_OK, intent);

                            // Logs in with the same phone number and the new password. A login
                            // failure shows the error and clears all stored preferences, and this
                            // page stays open.
                            RetrofitClient.createServiceWithResult(AuthService.class)
                                    .rxLogin(new LoginBody(phoneNumber, login_password.getText().toString()))
                                    .subscribe(new ResponseSubscriber() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            ErrorHandler.showError(e, "登录失败");
                                            AppPrefs.clearAll();
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            onLoginSuccess((ApiResponse<Login>) o);
                                        }

                                        public void onLoginSuccess(ApiResponse<Login> response){
                                            // Stores the session fields from the login response;
                                            // customerInfo is read only for opened accounts. Home
                                            // tab 0 is then opened with reload before this page
                                            // finishes.
                                            Login login = response.data;
                                            ToastUtil.showToast("登录密码修改成功");
                                            AppPrefs.setLoggedIn(true);
                                            AppPrefs.setGesturePassword(login.gesturePassword);
                                            AppPrefs.setAvatar(login.userInfo.avatar);
                                            AppPrefs.setPhoneNumber(login.userInfo.phone);
                                            AppPrefs.setNewUser(login.newUser);
                                            if (login.openAccount) {
                                                AppPrefs.setCustomerName(login.customerInfo.customerName);
                                            }
                                            PageRouter.openHomeTabWithReload(ResetPassword.this, 0, true);

                                            ResetPassword.this.finish();
                                        }
                                    });
                        } else {
                            ToastUtil.showToast("登录密码修改成功");
                            setResult(RESULT_OK);
                            if (getIntent().hasExtra("back_to_tab")) {
                                PageRouter.openHomeTab(ResetPassword.this, 0);
                            }
                            ResetPassword.this.finish();

                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
