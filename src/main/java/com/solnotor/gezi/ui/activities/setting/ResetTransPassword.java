/*
 * Lets the user set a numeric payment password by entering it twice, then sends it with the token
 * carried in the Account page data. The first complete entry is held in the input view's tag and
 * the field is cleared. The second entry either matches, which shows an enabled commit button, or
 * resets both entries. A successful save shows a toast, broadcasts ACTION_RESETPWD_SUCCESS so the
 * password manager reloads, returns RESULT_OK, and may open home tab 0 depending on how the page
 * was started.
 */
package com.solnotor.gezi.ui.activities.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mitato.lib_core.api.exception.ErrorResultException;
import com.mitato.lib_core.widget.RowInputView;
import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.Account;
import com.solnotor.gezi.api.entity.Login;
import com.solnotor.gezi.api.service.AuthService;
import com.solnotor.gezi.ui.activities.card.BindSMSCheckActivity;

import unnamed.AppPrefs;
import unnamed.ApiResponse;
import unnamed.BroadcastHelper;
import unnamed.ChangePasswordBody;
import unnamed.CommonDialog;
import unnamed.ErrorHandler;
import unnamed.PageRouter;
import unnamed.RetrofitClient;
import unnamed.ResponseSubscriber;
import unnamed.TitledActivity;
import unnamed.ToastUtil;

public class ResetTransPassword extends TitledActivity {

    @BindView(R.id.trans_tip)
    TextView trans_tip;
    @BindView(R.id.trans_password)
    RowInputView trans_password;

    @BindView(R.id.commit_trans)
    Button commit_trans;

    /**
     * Set from PAGE_FROM_LOGIN; after a successful save it opens home tab 0, unless the page was
     * started with sms-type 7.
     */
    boolean fromLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_trans_pwd);

        ButterKnife.bind(this);
        setupViews();
    }

    protected void setupViews() {
        setTitle(R.string.set_trans_password_title);
        // Leaving by the back button reports RESULT_CANCELED to the caller.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        fromLogin = getIntent().getBooleanExtra("PAGE_FROM_LOGIN", false);
        // In the card binding flow the back button is hidden; INVISIBLE keeps its layout space.
        if (getIntent().getBooleanExtra("PAGE_FROM_BIND_SUCCESS", false)) {
            //绑卡流程
            setBackButtonVisibility(View.INVISIBLE);
        }

        // The button stays hidden until a first entry is complete, and disabled until a matching
        // second entry.
        commit_trans.setEnabled(false);
        commit_trans.setVisibility(View.INVISIBLE);
        this.trans_tip.setText(R.string.app_tips04);
        this.trans_password.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Scans all of src, not only start to end, and rejects the whole insertion if any
        // character is not a digit; null keeps it. Typing "5" is kept, but pasting "12a" is
        // dropped.
        this.trans_password.setInputFilter(new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                String result = null;
                for (int i = 0; i < src.length(); i++) {
                    if (!Character.isDigit(src.charAt(i))) {
                        result = "";
                        break;
                    }
                }
                return result;
            }
        });
        this.trans_password
                .setInputAction(new RowInputView.OnInputListener() {
                    @Override
                    public void onTextAppended(CharSequence text,
                                               int textLength) {
                        // Six or more characters enable the button, but it becomes visible only
                        // once onComplete has shown it.
                        boolean enabled = textLength >= 6;
                        commit_trans.setEnabled(enabled);
                    }

                    @Override
                    public void onTextRemoved(CharSequence text, int textLength) {
                        boolean enabled = textLength >= 6;
                        commit_trans.setEnabled(enabled);
                    }

                    @Override
                    public void onComplete(CharSequence text) {
                        // The tag holds the first entry; null means none has been taken yet.
                        String originPwd = (String) trans_password.getTag();
                        // First entry: store it, clear the field and ask for a repeat. The button
                        // becomes visible but stays disabled.
                        if (originPwd == null) {
                            commit_trans.setEnabled(false);
                            commit_trans.setVisibility(View.VISIBLE);
                            trans_tip.setText(R.string.app_repeat_tips04);
                            trans_password.clearText();
                            trans_password.setTag(text);
                        } else if (originPwd.equals(text)) {
                            commit_trans.setEnabled(true);
                            commit_trans.setVisibility(View.VISIBLE);
                        } else {
                            // On a mismatch the button is hidden, the stored entry is dropped, and
                            // entry starts over from the first prompt.
                            commit_trans.setVisibility(View.INVISIBLE);
                            trans_password.clearText();
                            trans_password.setTag(null);
                            trans_tip.setText(R.string.app_tips04);
                            ToastUtil.showToast("两次输入不一致,请重新输入");
                        }
                    }
                });
    }


    @OnClick(R.id.commit_trans)
    void setTransPwd() {
        // Requires the page-data Account extra for its token. The password sent is the text now in
        // the field, which onComplete left as the confirmed second entry.
        showLoading();
        Account account = getIntent().getParcelableExtra("page-data");

        RetrofitClient.createServiceWithResult(AuthService.class)
                .rxPutTransPwd(new ChangePasswordBody(AppPrefs.getPhoneNumber(),
                        account.token, trans_password.getText().toString()))
                .subscribe(new ResponseSubscriber() {
                    // Loading is hidden here on completion, or in onError.
                    @Override
                    public void onCompleted() {
                        ResetTransPassword.this.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.showError(e, "支付密码设置失败", false);
                        ResetTransPassword.this.hideLoading();
                        // which 1 opens home tab 0. which 2 restarts from the SMS check with type
                        // 7 and back_to_tab, and this page finishes right after starting it.
                        new CommonDialog.Builder()
                                .setLeftButtonText("返回首页")
                                .setRightButtonText("继续设置")
                                .setMessage(e instanceof ErrorResultException ?
                                        e.getMessage() : "支付密码设置失败")
                                .setClickListener(new CommonDialog.ButtonClickListener() {
                                    @Override
                                    public boolean handleClick(int which, String contentText) {
                                        switch (which) {
                                            case 1:
                                                PageRouter.openHomeTab(ResetTransPassword.this, 0);
                                                break;
                                            case 2:
                                                Intent intent = new Intent(ResetTransPassword.this,
                                                        BindSMSCheckActivity.class);
                                                intent.putExtra("sms-type", 7);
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
                                .show(ResetTransPassword.this);
                    }

                    @Override
                    public void onNext(Object o) {
                        onTransPwdSet((ApiResponse<Login>) o);
                    }

                    public void onTransPwdSet(ApiResponse<Login> response) {
                        ToastUtil.showToast("支付密码设置成功");
                        // sms-type defaults to 1 when absent, so without the extra only fromLogin
                        // decides whether home tab 0 opens here.
                        if (getIntent().getIntExtra("sms-type", 1) != 7) {
                            if (fromLogin) {
                                PageRouter.openHomeTab(ResetTransPassword.this, 0);
                            }
                        }
                        // PasswordManagerActivity listens for this action and reloads its rows, so
                        // its payment password label changes to 修改.
                        BroadcastHelper.getInstance().sendBroadcast(ResetTransPassword.this,
                                "ACTION_RESETPWD_SUCCESS");
                        setResult(RESULT_OK);
                        // Only the presence of back_to_tab is checked; when it is present, home
                        // tab 0 is opened before finishing.
                        if (getIntent().hasExtra("back_to_tab")) {
                            PageRouter.openHomeTab(ResetTransPassword.this, 0);
                        }
                        finish();
                    }
                });
    }
}
