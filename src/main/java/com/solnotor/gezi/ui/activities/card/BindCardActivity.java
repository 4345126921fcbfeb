/*
 * Collects a cardholder's name, ID number and bank card number, checks them as the user types or
 * moves focus, and posts them through AccountService before handing the account and the returned
 * bank on to BindCheckActivity. setupViews wires every listener once, and the focus handlers and
 * updateNextButton all go through validateField, which both reports validity and sets or clears
 * the field's error. The next button is enabled only while all three fields pass and the agreement
 * box is ticked. A broadcast receiver registered in onCreate closes this page when the
 * bind-success action arrives, and onDestroy unregisters it.
 */
package com.solnotor.gezi.ui.activities.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;
import com.solnotor.gezi.api.body.AccountBody;
import com.solnotor.gezi.api.entity.Bank;
import com.solnotor.gezi.api.service.AccountService;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.MainActivity;
import com.solnotor.gezi.view.CleanableEditText;

import java.util.concurrent.TimeUnit;

import unnamed.ApiResponse;
import unnamed.AppPrefs;
import unnamed.BankListDialog;
import unnamed.BroadcastHelper;
import unnamed.ErrorHandler;
import unnamed.IdCardValidator;
import unnamed.PageRouter;
import unnamed.RetrofitClient;
import unnamed.TitledActivity;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class BindCardActivity extends TitledActivity {

    @BindView(R.id.name)
    CleanableEditText name;

    @BindView(R.id.id_number)
    CleanableEditText id_number;

    @BindView(R.id.card_number)
    CleanableEditText card_number;

    @BindView(R.id.next)
    Button next;
    @BindView(R.id.agreement_checkbox)
    CheckBox agreementCheckBox;
    @BindView(R.id.agreement_content)
    TextView agreementContentTextView;

    /**
     * True until the bank list dialog has been opened from the card field's focus handler; it is
     * never set back, so later focus on the card field does not reopen the dialog.
     */
    boolean cardTipsPending = true;

    /**
     * 绑卡成功接收器
     */
    private BroadcastReceiver bindSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the bind-success action closes the page, and it is the same action string the
            // receiver is registered for in onCreate.
            if (intent.getAction().equals("ACTION_BINDCARD_SUCCESS")) {
                finish(); //关闭绑卡页面
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card);
        ButterKnife.bind(this);
        // onCreate runs on the main thread, so runOnUiThread executes setupViews at once rather
        // than posting it, after ButterKnife has filled the view fields.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupViews();
            }
        });
        // Paired with the unregister call in onDestroy; the action string must match the one
        // checked in onReceive.
        BroadcastHelper.getInstance().registerReceiver(this, bindSuccessReceiver, "ACTION_BINDCARD_SUCCESS");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastHelper.getInstance().unregisterReceiver(this, bindSuccessReceiver);
    }

    protected void setupViews() {
        setTitle(R.string.add_card);

        //设置协议文本
        int highlightColor;
        // getColor with a Theme argument exists only from API 23, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            highlightColor = getResources().getColor(R.color.color_3, null);
        else
            highlightColor = getResources().getColor(R.color.color_3);
        //"同意《电子交易服务协议》和《投资人权益须知》
        SpannableString spannableString = new SpannableString("同意《电子交易服务协议》和《投资人权益须知》");
        // Span offsets index the 22-character agreement string: the two leading characters take
        // 0–1, the first bracketed title runs 2–11, the joining character sits at 12 and the
        // second bracketed title runs 13–21, so the exclusive ends 12 and 22 cover each title with
        // its brackets.
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                WebRequest request = new WebRequest();
                request.title="电子交易服务协议";
                request.url="https://www.app.example/protocol.html";
                PageRouter.openWebPage(request);
            }
        }, 2, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour spans use the same ranges as the clickable spans, so exactly the tappable
        // titles are highlighted.
        spannableString.setSpan(new ForegroundColorSpan(highlightColor) , 2 , 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebRequest request = new WebRequest();
                request.title="投资人权益须知";
                request.url="https://www.app.example/rights.html";
                PageRouter.openWebPage(request);
            }
        }, 13, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(highlightColor) , 13 , 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementContentTextView.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        agreementContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The checkbox is one of the four conditions in updateNextButton, so ticking or unticking
        // it re-evaluates the button.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNextButton();
            }
        });

        // The back button and the skip item both depend on the new-user flag: a new user skips
        // instead of going back.
        setBackButtonVisibility(AppPrefs.isNewUser() ? View.GONE : View.VISIBLE);

        if ( AppPrefs.isNewUser()) {
            // Skipping clears the new-user flag before opening MainActivity, so later visits show
            // the back button and no skip item; finish takes this page off the back stack.
            this.addRightItem("ignore_menu_id", "跳过", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPrefs.setNewUser(false);
                    Intent intent = new Intent(BindCardActivity.this, MainActivity.class);
                    BindCardActivity.this.startActivity(intent);
                    finish();
                }
            });
        }


        card_number.setStyle(1);

        //下一步,1秒内只响应一次点按
        RxView.clicks(next)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    // throttleFirst passes the first click and drops any others in the next 1000
                    // ms, so a double tap posts only one bind request and opens only one
                    // BindCheckActivity.
                    @Override
                    public void call(Void aVoid) {
                        onNextClick(aVoid);
                    }

                    public void onNextClick(Void aVoid) {
                        //如果点按太快,Rx会将多次的点按合并为一次点按事件,如需要处理，可以在OnNextClick里面添加处理逻辑
                        submitBindCard();

                    }
                });

        //姓名或身份证焦点变化
        Observable.just(name, id_number)
                .flatMap(new Func1<View, Observable<Boolean>>() {
                    // flatMap merges the focus streams of both fields, so gaining or losing focus
                    // on either one runs the same handler.
                    @Override
                    public Observable<Boolean> call(View view) {
                        return RxView.focusChanges(view);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onNameOrIdChanged(aBoolean);
                    }

                    // Errors are cleared first, then every field is re-checked with showError=true so
                    // error messages are shown. Empty fields stay silent (see validateField).
                    public void onNameOrIdChanged(Boolean aBoolean) {
                        // The focus value is ignored, so both gaining and losing focus trigger the
                        // full re-check.
                        clearErrors();
                        validateField(name, 0, true);
                        validateField(id_number, 1, true);
                        validateField(card_number, 2, true);
                    }
                });

        //银行卡号焦点变化
        Observable.just(card_number)
                .flatMap(new Func1<View, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(View view) {
                        return RxView.focusChanges(view);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onCardChanged(aBoolean);
                    }

                    public void onCardChanged(Boolean aBoolean) {
                        // clearErrors also wipes the name and ID messages, but only the card field
                        // is re-checked here, so those messages stay hidden until a name or ID
                        // focus change shows them again.
                        clearErrors();
                        validateField(card_number, 2, true);
                        // Focus events fire on loss as well as gain; the isFocused check and the
                        // one-shot flag open the bank list only the first time the card field
                        // gains focus.
                        if (cardTipsPending && card_number.isFocused()) {
                            cardTipsPending = false;
                            cardTips();
                        }
                    }
                });

        //名称 卡号 身份证变化
        Observable.just(name, card_number, id_number)
                .flatMap(new Func1<CleanableEditText, Observable<TextViewTextChangeEvent>>() {
                    @Override
                    public Observable<TextViewTextChangeEvent> call(CleanableEditText field) {
                        // Text changes on all three fields are merged into one stream that drives
                        // the button state.
                        return RxTextView.textChangeEvents(field);
                    }
                })
                .subscribe(new Action1<TextViewTextChangeEvent>() {
                    @Override
                    public void call(TextViewTextChangeEvent event) {
                        onFormChanged(event);
                    }

                    public void onFormChanged(TextViewTextChangeEvent event) {
                        // Uses showError=false, so typing updates only the button state and never pops
                        // an error message.
                        updateNextButton();
                    }
                });

    }

    /**
     * The checks run with showError=false and && stops at the first failure, so with an empty name
     * the ID and card fields are not evaluated and the button stays disabled.
     */
    private void updateNextButton(){
        next.setEnabled(
                validateField(name,0,false) &&
                validateField(id_number,1,false) &&
                validateField(card_number,2,false) && agreementCheckBox.isChecked()); //改变按钮状态
    }

    private void clearErrors() {
        // Clears messages only; whether each field is valid is worked out separately by
        // validateField.
        name.setError(null);id_number.setError(null);card_number.setError(null);
    }

    private void submitBindCard() {
        final AccountBody account = new AccountBody();

        Editable editable = card_number.getText();
        // Spaces are dropped before sending, e.g. "1234 5678 9012 3456" becomes
        // "1234567890123456"; validateField measures the displayed text with its spaces.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < editable.length(); i++) {
            char c = editable.charAt(i);
            if (c != ' ') builder.append(c);
        }
        account.bankAccount = builder.toString();
        account.name = name.getText().toString();
        account.idNumber = id_number.getText().toString();

        //只记录卡号末四位
        String bankAccount = account.bankAccount;
        // For example "1234567890123456" is logged as ****3456, and a number of four or fewer
        // characters is logged as just ****.
        GSLog.error("account.bank_account->"+(bankAccount.length() > 4
                ? "****" + bankAccount.substring(bankAccount.length() - 4) : "****"));

        // hideLoading is called in both onCompleted and onError, so the indicator goes away
        // however the request ends.
        showLoading(); //显示加载进度条
        RetrofitClient.create(AccountService.class)
                .rxPostCard(account)
                .subscribe(new Subscriber() {
                    // The account body and the returned bank go out under the keys
                    // BindCheckActivity reads, and the login-origin flag is passed on as received,
                    // false if absent; this page is not finished, so it stays on the back stack
                    // behind the next step.
                    public void handleBankResponse(ApiResponse<Bank> apiResponse) { //返回最新的银行卡信息
                        Intent intent = new Intent(BindCardActivity.this, BindCheckActivity.class);
                        intent.putExtra("Account", account);
                        intent.putExtra("Bank", apiResponse.data);
                        intent.putExtra("PAGE_FROM_LOGIN",getIntent().getBooleanExtra("PAGE_FROM_LOGIN",false));
                        BindCardActivity.this.startActivity(intent);
                    }

                    public void onCompleted() {
                        hideLoading(); //隐藏进度条
                    }

                    public void onError(Throwable throwable) {
                        ErrorHandler.showError(throwable, "身份校验失败");
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber receives Object, so each item is cast to
                        // ApiResponse<Bank> before it is handled.
                        handleBankResponse((ApiResponse<Bank>) o);
                    }

                });
    }

    /**
     * type selects the rule: 0 is name, 1 is ID number, 2 is card number. showError controls whether a
     * failure is shown on the field; a valid entry clears the error either way. Empty text (after
     * trim) is always invalid and never shows an error.
     */
    private boolean validateField(CleanableEditText field,int type,boolean showError) {
        // Trimming keeps leading and trailing spaces out of the length limits and makes an
        // all-space entry count as empty.
        String content = field.getText().toString().trim();
        String error = null;
        switch (type) {
            case 0:
                // A name under 2 or over 18 characters fails on length; otherwise every character
                // must lie in the range 4E00–9FA5, so "Tom", at length 3, fails with the
                // illegal-character message.
                if (content.length() < 2) {
                    error = "名字不能少于两个字符";
                } else if (content.length() > 18) {
                    error = "名字不能多于18个字符";
                } else if(!content.matches("[\\u4e00-\\u9fa5]{2,18}"))
                    error = "名字包含非法字符";
                break;
            case 1:
                // ID numbers are checked entirely by IdCardValidator.
                if (!IdCardValidator.isValidIdCard(content))
                    error = "身份证格式不正确";
                break;
            case 2:
                // Card length counts the displayed text with its spaces and must be 19 to 39
                // characters; 16 digits with three separating spaces is exactly 19.
                if (content.length() < 19 || content.length() > 39)
                    error = "银行卡号长度不正确";
                break;
        }

        // Empty text is invalid without touching the field's error, so a message already on an
        // emptied field stays unless clearErrors ran first.
        boolean isValid = content.length() > 0;
        if (isValid) {
            // Every message set above is longer than one character, so any failed rule lands in
            // this branch.
            if ( (error!=null) && (error.length()>1) ) {
                isValid = false;
                if (showError)
                    field.setError(error);
            } else {
                // A valid entry clears its error even when showError is false, which is how typing
                // removes a stale message.
                field.setError(null);
            }
        }
        return isValid;
    }

    @OnClick(R.id.card_tips)
    void cardTips() {
        BankListDialog dialog = new BankListDialog(this, R.style.GZDialog);
        dialog.show();
    }

}
