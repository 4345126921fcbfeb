/*
 * Collects an SMS verification code, and the phone number too when none was passed in, then acts
 * on it according to the "sms-type" extra. setupViews reads the extras, chooses between the
 * typed-number layout and the fixed-number layout, and ties the Next button's enabled state to the
 * input fields. For a fixed number it also starts the countdown and sends a code at once. Sending
 * runs through sendSmsCodeForType, sendSmsCode and requestCodeWithCaptcha, whose SmsCodeSubscriber
 * passes success to onCodeSent and failure to handleCodeError. handleCodeError may open a
 * picture-code dialog whose callback calls requestCodeWithCaptcha again. Next dispatches by
 * smsType to openBankAccount or checkSmsCode, which start the following screen or set a result,
 * then finish.
 */
package com.solnotor.gezi.ui.activities.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mitato.lib_core.api.exception.AcquireCodeTimeLimitException;
import com.mitato.lib_core.api.exception.ErrorResultException;
import com.mitato.lib_core.api.exception.GraphicVerificationFailException;
import com.mitato.lib_core.api.exception.GraphicVerificationRequiredException;
import com.mitato.lib_core.api.exception.PhoneNumberNotRegisterException;
import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;
import com.solnotor.gezi.api.body.AccountBody;
import com.solnotor.gezi.api.entity.Account;
import com.solnotor.gezi.api.entity.SMS;
import com.solnotor.gezi.api.entity.VerificationEntity;
import com.solnotor.gezi.api.service.AccountService;
import com.solnotor.gezi.api.service.AuthService;
import com.solnotor.gezi.ui.activities.SuccessActivity;
import com.solnotor.gezi.ui.activities.setting.ResetPassword;
import com.solnotor.gezi.ui.activities.setting.ResetTransPassword;
import com.solnotor.gezi.view.CleanableEditText;

import java.util.Locale;

import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.CommonDialog;
import unnamed.ErrorHandler;
import unnamed.GraphicVerifyDialog;
import unnamed.ResponseSubscriber;
import unnamed.RetrofitClient;
import com.jakewharton.rxbinding.widget.RxTextView;
import unnamed.SensitiveDataMasker;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import unnamed.TitledActivity;
import unnamed.ToastUtil;
import unnamed.PhoneCodeBody;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 验证码界面，包括用户输入手机号，发送验证码，校验验证码
 */
public class BindSMSCheckActivity extends TitledActivity implements View.OnClickListener {

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and set back to null by the
     * binding's unbind, which is why the countdown timer checks send_sms_code for null.
     */
    @BindView(R.id.phone_tips)
    TextView phone_tips;
    @BindView(R.id.send_sms_code)
    TextView send_sms_code;
    @BindView(R.id.sms_code)
    CleanableEditText sms_code;
    @BindView(R.id.phone_number)
    CleanableEditText phone_number;
    @BindView(R.id.next)
    Button next;

    @BindView(R.id.enter_phonenumber_layout)
    View enterPhoneNumberLayout;
    @BindView(R.id.phone_number_desc)
    TextView phoneNumberDesc;
    @BindView(R.id.verify_code_desc)
    TextView verifyCodeDesc;

    // 短信验证类型
    int smsType = 1;
    /**
     * 发送验证码时传入，可为null
     */
    String phoneNumber;

    /**
     * 回传参数，包括手机号
     */
    Intent resultIntent = new Intent();

    /**
     * 验证码倒计时
     */
    CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60000L, 0);
    /**
     * 图形验证码显示弹框
     */
    private GraphicVerifyDialog graphicDialog;
    /**
     * Holds the latest send-code request so that a new request can unsubscribe the previous one
     * first; only requestCodeWithCaptcha assigns it.
     */
    private Subscription smsSubscription;

    /**
     * ButterKnife.bind must run before setupViews, because setupViews reads and changes every
     * bound view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_smscheck);
        ButterKnife.bind(this);
        setupViews();
    }

    /**
     * Returns false only for smsType 17, the same type for which onBackPressed reports result code
     * 9003 instead of RESULT_CANCELED.
     */
    public boolean canPopBack() {
        return smsType != 17;
    }

    /**
     * 设置视图
     */
    protected void setupViews() {
        // Next stays disabled until one of the text-change subscriptions below sees acceptable
        // input.
        next.setEnabled(false);
        Intent intent = getIntent();
        // A missing "sms-type" extra gives type 1, and a missing "phone_number" extra leaves
        // phoneNumber null, which switches the screen to the mode where the user types the number.
        smsType = intent.getIntExtra("sms-type", 1);
        phoneNumber = intent.getStringExtra("phone_number");
        if (phoneNumber == null) {
            enterPhoneNumberLayout.setVisibility(View.VISIBLE);
            phone_tips.setVisibility(View.GONE);
            phoneNumberDesc.setVisibility(View.VISIBLE);
            verifyCodeDesc.setVisibility(View.VISIBLE);
        } else {
            enterPhoneNumberLayout.setVisibility(View.GONE);
            phone_tips.setVisibility(View.VISIBLE);
            // The prompt shows the number after SensitiveDataMasker.maskPhone has processed it,
            // not the raw extra.
            phone_tips.setText(String.format(Locale.CHINESE, "请输入手机%s收到的短信验证码", SensitiveDataMasker.maskPhone(phoneNumber)));
            phoneNumberDesc.setVisibility(View.GONE);
            verifyCodeDesc.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        } else {
            setTitle("填写验证码");
        }

        // Only the send button uses this activity as its click listener; Next is wired through the
        // @OnClick binding instead.
        send_sms_code.setOnClickListener(this);

        if (phoneNumber == null) {
            // Merges the text-change events of both fields so that an edit to either one re-checks
            // both: Next is enabled only when the trimmed code is non-empty and the phone text has
            // exactly 11 characters, so 10 digits plus any code keeps it disabled.
            Observable.just(sms_code, phone_number)
                    .flatMap(new Func1<CleanableEditText, Observable<TextViewTextChangeEvent>>() {
                        @Override
                        public Observable<TextViewTextChangeEvent> call(CleanableEditText cleanableEditText) {
                            return RxTextView.textChangeEvents(cleanableEditText);
                        }
                    })
                    .subscribe(new Action1<TextViewTextChangeEvent>() {
                        @Override
                        public void call(TextViewTextChangeEvent event) {
                            next.setEnabled(sms_code.getText().toString().trim().length() > 0 && phone_number.getText().length() == 11);
                        }
                    });
        } else {
            // With a fixed number only the code field matters: any non-empty text enables Next,
            // and unlike the other branch it is not trimmed, so a single space counts.
            RxTextView.textChanges(sms_code)
                    .subscribe(new Action1<CharSequence>() {
                        @Override
                        public void call(CharSequence editable) {
                            next.setEnabled(editable.length() > 0);
                        }
                    });
        }

        // When the number is known, the countdown starts before the request goes out, so the send
        // button is disabled at once; handleCodeError resets it if the request fails.
        if (phoneNumber != null) {
            countDownTimer = new CodeCountDownTimer(60000L, 0);
            countDownTimer.start();
            sendSmsCodeForType(); // 立即发送一次验证码
        } else {
            // Without a number nothing is sent automatically; the user types it and taps the send
            // button, which starts out enabled with its normal label.
            send_sms_code.setEnabled(true);
            send_sms_code.setText(R.string.get_message_code);
            phone_number.requestFocus();
        }
    }

    /**
     * Only the send button reaches this listener, so every other id falls through to the empty
     * default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_sms_code:
                sendSmsCodeForType();
                break;

            default:
                break;
        }

    }

    /**
     * 根据不同的type，发送验证码
     */
    private void sendSmsCodeForType() {
        // Maps the screen type to the code type sent to the server: 3 gives "4", 5 gives "2", 7
        // gives "3", and any other type, including 1 and 17, gives "1".
        switch (smsType) {
            case 3:
                sendSmsCode("4");
                break;
            case 5:
                sendSmsCode("2");
                break;
            case 7:
                sendSmsCode("3");
                break;
            default:
                sendSmsCode("1");
                break;
        }
    }

    /**
     * 发送短信
     *
     * @param code 验证码类型
     */
    private void sendSmsCode(final String code) {
        if (code != null && code.equals("4")) {// 类型为4时不请求发送验证码，只重新倒计时
            countDownTimer = new CodeCountDownTimer(60000L, 0);
            countDownTimer.start();
        } else {
            // The number from the intent takes precedence; otherwise the phone field's current
            // text is sent exactly as typed.
            String phone = phoneNumber == null ? phone_number.getText().toString() : phoneNumber;
            requestCode(phone, code);
        }
    }

    /**
     * 请求发送验证码
     *
     * @param phone 手机号码
     * @param code  验证码类型
     */
    private void requestCode(String phone, String code) {
        // A null captcha makes requestCodeWithCaptcha pick the two-argument rxGetSMSCode call.
        requestCodeWithCaptcha(phone, code, null);
    }

    /**
     * 请求发送验证码
     *
     * @param phone       手机号码
     * @param code        验证码类型
     * @param captchaCode 图形验证码
     */
    private void requestCodeWithCaptcha(String phone, String code, String captchaCode) {
        AuthService service = RetrofitClient.createServiceWithResult(AuthService.class);

        // captchaCode selects the overload: it is null on a first request, and it holds the text
        // typed in the picture-code dialog when GraphicCodeListener retries.
        Observable<ApiResponse<VerificationEntity>> observable = captchaCode == null ?
                service.rxGetSMSCode(phone, code) : service.rxGetSMSCode(phone, code, captchaCode);
        try {
            // Cancels a request still in flight, so only the newest subscriber can reach
            // onCodeSent or handleCodeError; a failure while unsubscribing is only logged and does
            // not stop the new request.
            if (smsSubscription != null && !smsSubscription.isUnsubscribed()) {
                smsSubscription.unsubscribe();
            }
        } catch (Exception ex) {
            GSLog.error(ex);
        }
        // The subscriber keeps phone and code, so a retry after a picture code is entered resends
        // exactly the same values.
        smsSubscription = observable
                .subscribe(new SmsCodeSubscriber(phone, code));

    }

    /**
     * 获取验证码错误
     *
     * @param e     错误
     * @param phone 手机号
     * @param code  验证码类型
     */
    private void handleCodeError(Throwable e, String phone, String code) {
        // Any failure stops the running countdown and sets the send button back before one of the
        // branches below decides what comes next.
        countDownTimer.cancel();
        // onFinish is called explicitly because CountDownTimer.cancel does not invoke it, and
        // onFinish is what re-enables the button and restores its label.
        countDownTimer.onFinish();

        // Unregistered number: the dialog's right button (which == 2) stores the number under
        // "non_register_phone_number", returns RESULT_FIRST_USER and finishes, so the caller
        // decides what to do next; any other button leaves this screen open.
        if (e instanceof PhoneNumberNotRegisterException) {
            if (graphicDialog != null && graphicDialog.isShowing()) { // 关闭图形验证码输入框
                graphicDialog.dismiss();
            }
            ErrorHandler.showError(e, getResources().getString(R.string.get_sms_code_failed), false);
            new CommonDialog.Builder()
                    .setLeftButtonText("返回")
                    .setMessage("此手机号码尚未注册，\n立即注册?")
                    .setRightButtonText("立即注册")
                    .setClickListener(new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean handleClick(int which, String tag) {
                            if (which == 2) { // 立即注册处理
                                resultIntent.putExtra("non_register_phone_number",
                                        phoneNumber == null ? phone_number.getText().toString() : phoneNumber);
                                setResult(Activity.RESULT_FIRST_USER, resultIntent);
                                finish();
                            }
                            return false;
                        }
                    }).show(BindSMSCheckActivity.this);

        } else if (e instanceof AcquireCodeTimeLimitException) { // 请求验证码时间限制
            if (graphicDialog != null && graphicDialog.isShowing()) { // 关闭图形验证码输入框
                graphicDialog.dismiss();
            }
            ErrorHandler.showError(e, getResources().getString(R.string.get_sms_code_failed));
            // The result carries the remaining wait in seconds; for example, time 45 gives a 45000
            // ms timer that replaces the running one, so the button counts down the server's wait.
            int time = ((VerificationEntity) ((AcquireCodeTimeLimitException) e).getResult()).time;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CodeCountDownTimer(time * 1000, 0); // 指定规定结束时间，重新进行倒计时
            countDownTimer.start();

        } else if (e instanceof GraphicVerificationRequiredException || e instanceof GraphicVerificationFailException) { // 需要图形校验码或图形校验码校验失败
            // The cast relies on both picture-code exceptions being ErrorResultException instances
            // whose result is a VerificationEntity carrying the image url.
            String url = ((VerificationEntity) ((ErrorResultException) e).getResult()).url;
            String imageUrl = AppConfig.resolveUrl(url); // 获取URL
            // The dialog is built once and then reused, so a later failure refreshes the image in
            // the open dialog instead of stacking a second dialog.
            if (graphicDialog == null) {
                graphicDialog = new GraphicVerifyDialog.Builder().create(this); // 创建图形校验码输入框
                graphicDialog.setCancelable(false); // 不能取消
            }
            if (!graphicDialog.isShowing()) { // 显示图形校验码对话框
                // An empty resolved url leaves the dialog's previous image in place instead of
                // setting a blank one.
                if (!TextUtils.isEmpty(imageUrl)) {
                    graphicDialog.setImageUrl(imageUrl); // 设置验证码图片
                }
                graphicDialog.show();
            } else { // 重新刷新验证码图片
                graphicDialog.refreshImage();
            }
            // The callback is replaced on every such failure, so the retry always uses the phone
            // and code of the request that just failed.
            graphicDialog.setCallback(new GraphicCodeListener(phone, code)); // 图形校验码输入监听

            if (e instanceof GraphicVerificationFailException) { // 图形校验码错误时进行错误提醒，否则首次输入验证码不需要错误提醒
                ErrorHandler.showError(e, getResources().getString(R.string.get_sms_code_failed));
            }

        } else {
            if (graphicDialog != null && graphicDialog.isShowing()) { // 关闭图形验证码输入框
                graphicDialog.dismiss();
            }
            ErrorHandler.showError(e, getResources().getString(R.string.get_sms_code_failed));
        }
    }

    /**
     * 获取验证码成功
     *
     * @param response 成功包含实体
     * @param phone    手机号码
     * @param code     验证码类型
     */
    private void onCodeSent(ApiResponse response, String phone, String code) {
        // On success any picture-code dialog is closed, the sent number is written into the phone
        // field, the code field is cleared and focused, and a new 60-second countdown starts
        // before the toast.
        if (graphicDialog != null && graphicDialog.isShowing()) { // 关闭图形验证码输入框
            graphicDialog.dismiss();
        }
        phone_number.setText(phone);
        sms_code.setText("");
        sms_code.requestFocus();
        sms_code.setSelection(0);
        countDownTimer = new CodeCountDownTimer(60000L, 0);
        countDownTimer.start();
        ToastUtil.showToastByResId(R.string.sms_code_has_been_send);
    }

    @Override
    public void onBackPressed() {
        // Type 17 reports result code 9003 and every other type reports RESULT_CANCELED; in both
        // cases the screen finishes.
        if (smsType == 17) {
            setResult(9003);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 点击下一步处理各种任务
     */
    @OnClick(R.id.next)
    void next() {
        // Type 1 does nothing, so Next leaves the screen open; types other than those listed
        // simply finish.
        switch (smsType) {
            case 1:
                break;

            case 3:
                // 银行卡开户
                openBankAccount();
                break;

            case 5:
                checkSmsCode(5);
                break;
            case 7:
                checkSmsCode(7);
                break;
            case 17:
                checkSmsCode(17);
                break;

            default:
                finish();
                break;
        }

    }

    /**
     * Posts the phone and the typed code; handleResult then chooses the next step by type. The
     * loading indicator is hidden in onCompleted or onError.
     */
    void checkSmsCode(final int type) {
        showLoading();
        String smsCode = sms_code.getEditableText().toString();
        String phone = phoneNumber == null ? phone_number.getText().toString() : phoneNumber;
        RetrofitClient.createServiceWithResult(AuthService.class)
                .rxPostCode(new PhoneCodeBody(phone, smsCode))
                .subscribe(new ResponseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The unchecked cast assumes that rxPostCode emits an ApiResponse whose
                        // data is an SMS that carries a token.
                        handleResult((ApiResponse<SMS>) o);
                    }


                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.showError(e, "验证码校验失败");
                        hideLoading();

                    }

                    public void handleResult(ApiResponse<SMS> response) {

                        Intent intent = new Intent();
                        // "back_to_tab" is forwarded when the caller passed it, or when the user
                        // typed the number on this screen.
                        if (getIntent().hasExtra("back_to_tab") || phoneNumber == null) {
                            intent.putExtra("back_to_tab", true);
                        }
                        // Types 5 and 7 open their reset screens with the server's token; type 17
                        // only sets result 9001 and finishes without starting another screen.
                        switch (type) {
                            case 5:
                                intent.setClass(BindSMSCheckActivity.this, ResetPassword.class);
                                intent.putExtra("token", response.data.token);
                                intent.putExtra("phone_number", phoneNumber == null ? phone_number.getText().toString() : phoneNumber);
                                if (phoneNumber == null) {
                                    intent.putExtra("forget_pwd", true);
                                }
                                break;
                            case 7: {
                                intent.setClass(BindSMSCheckActivity.this, ResetTransPassword.class);
                                Account account = new Account();
                                account.token = response.data.token;
                                intent.putExtra("page-data", account);
                                intent.putExtra("sms-type", 7);
                            }
                            break;
                            case 17:
                                setResult(9001);
                                finish();
                                return;
                            default:
                                break;
                        }
                        intent.putExtra("sms-type", type);
                        // FLAG_ACTIVITY_FORWARD_RESULT hands this screen's pending result request
                        // to the started screen, so that screen's result reaches the original
                        // caller after this one finishes.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Requires the "page-data" extra to hold an AccountBody; the typed code is placed on it before
     * it is posted. On success the returned Account goes to SuccessActivity with sms-type 3 and
     * the caller's PAGE_FROM_LOGIN flag.
     */
    private void openBankAccount() {
        showLoading();
        AccountBody accountBody = getIntent().getParcelableExtra("page-data");
        accountBody.smsCode = sms_code.getEditableText().toString();
        RetrofitClient.createServiceWithResult(AccountService.class)
                .rxPostOpen(accountBody)
                .subscribe(new ResponseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((ApiResponse<Account>) o);
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.showError(e, "银行卡开户失败", false);
                        hideLoading();

                        // The dialog shows the server's message for an ErrorResultException and a
                        // fixed text otherwise; its right button (which == 2) finishes this
                        // screen, and other buttons keep it open.
                        new CommonDialog.Builder()
                                .setLeftButtonText("取消")
                                .setMessage(e instanceof ErrorResultException ? e.getMessage() : "银行卡开户失败")
                                .setRightButtonText("重新填写")
                                .setClickListener(new CommonDialog.ButtonClickListener() {
                                    @Override
                                    public boolean handleClick(int which, String tag) {
                                        if (which == 2) {
                                            finish();
                                        }
                                        return false;
                                    }
                                }).show(BindSMSCheckActivity.this);
                    }

                    public void handleResult(ApiResponse<Account> response) {
                        Intent intent = new Intent(BindSMSCheckActivity.this, SuccessActivity.class);
                        intent.putExtra("page-data", response.data);
                        intent.putExtra("sms-type", 3);
                        intent.putExtra("PAGE_FROM_LOGIN", getIntent().getBooleanExtra("PAGE_FROM_LOGIN", false));
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops the current timer so its callbacks no longer update the button after the screen is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 重新发送验证码的倒计时
     */
    class CodeCountDownTimer extends CountDownTimer {
        private int type;

        /**
         * Every caller passes type 0; the tick interval is fixed at 990 ms whatever the duration.
         */
        public CodeCountDownTimer(long millisInFuture, int type) {
            // 倒计时间隔为990毫秒
            super(millisInFuture, 990L);
            this.type = type;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The null check skips the update once the view bindings have been cleared.
            if (send_sms_code != null) {
                send_sms_code.setEnabled(false);
                // Adds 15 ms before integer division: 59010 ms left shows 59, and 1995 ms left
                // shows 2.
                long sec = (15L + millisUntilFinished) / 1000L;
                String retry = sec + "秒后重新发送";
                send_sms_code.setText(retry);
            }
        }

        /**
         * Also called directly from handleCodeError to put the button back right after a failure.
         */
        @Override
        public void onFinish() {
            if (send_sms_code != null) {
                send_sms_code.setEnabled(true);
                send_sms_code.setText(R.string.get_message_code);
            }
        }
    }

    /**
     * 图形验证码校验回调
     */
    class GraphicCodeListener implements GraphicVerifyDialog.VerifyCallback {
        private String phone;
        private String code;

        public GraphicCodeListener(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        @Override
        public boolean onVerify(int button, String verificationCode) {
            boolean handle = false;
            if (button == 2) {
                if (TextUtils.isEmpty(verificationCode)) {
                    ToastUtil.showToastByResId(R.string.input_first);
                } else {
                    requestCodeWithCaptcha(phone, code, verificationCode);
                }
                handle = true;
            }
            return handle;
        }
    }

    /**
     * 请求发送验证码任务订阅
     */
    class SmsCodeSubscriber extends ResponseSubscriber {
        private String phone;
        private String code;

        public SmsCodeSubscriber(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        /**
         * Nothing is needed here, because onNext and onError already handle success and failure
         * completely.
         */
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            handleCodeError(e, phone, code);
        }

        @Override
        public void onNext(Object o) {
            handleCodeResult((ApiResponse<VerificationEntity>) o);
        }

        public void handleCodeResult(ApiResponse<VerificationEntity> response) {
            onCodeSent(response, phone, code);
        }
    }


}
