/*
 * Second step of card binding: shows the bank chosen on the previous page, takes a mobile number,
 * posts the account for authentication, then opens BindSMSCheckActivity with the account id the
 * server returns. The AccountBody and Bank received as extras are kept in fields, written to the
 * saved-instance bundle and read back after recreation, so both survive the activity being
 * rebuilt. The next button is enabled only while the phone text passes PhoneValidator, and its
 * clicks are throttled to one per second.
 */
package com.solnotor.gezi.ui.activities.card;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnotor.gezi.R;
import com.solnotor.gezi.api.body.AccountBody;
import com.solnotor.gezi.api.entity.Account;
import com.solnotor.gezi.api.entity.Bank;
import com.solnotor.gezi.api.service.AccountService;
import com.solnotor.gezi.view.CleanableEditText;

import java.util.concurrent.TimeUnit;

import unnamed.ApiResponse;
import unnamed.AppPrefs;
import unnamed.CommonDialog;
import unnamed.ErrorHandler;
import unnamed.GlideImageLoader;
import unnamed.PhoneValidator;
import unnamed.RetrofitClient;
import unnamed.TitledActivity;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import rx.Subscriber;
import rx.functions.Action1;

public class BindCheckActivity extends TitledActivity {

    @BindView(R.id.phone_number)
    CleanableEditText phone_number;

    @BindView(R.id.card_icon)
    ImageView card_icon;
    @BindView(R.id.card_desc)
    TextView card_desc;
    @BindView(R.id.next)
    Button next;


    /**
     * Filled from the intent on first creation; submitAuth later sets its phone and accountId
     * before passing it on.
     */
    AccountBody account;
    Bank bank;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_check);
        ButterKnife.bind(this);
        // Only a null bundle means a fresh start; on recreation the intent extras are ignored in
        // favour of the saved copies under the same keys.
        if (savedInstanceState==null) {
            account = getIntent().getParcelableExtra("Account");
            bank = getIntent().getParcelableExtra("Bank");
        } else {
            account = savedInstanceState.getParcelable("Account");
            bank = savedInstanceState.getParcelable("Bank");
        }

        setTitle(R.string.check_phone_number_title);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupViews();
            }
        });

    }

    protected void setupViews() {
        // Looks for a bundled drawable named b_ plus the bank serial, e.g. serial 001 gives b_001;
        // getIdentifier returns 0 when none exists, and only then is the remote logo loaded, if
        // the bank has one.
        int resId = getResources().getIdentifier("b_" + bank.bankSerial, "drawable", getPackageName());
        if (resId==0) {
            if (bank!=null && bank.bankLogo!=null) {
                GlideImageLoader.getInstance().display(card_icon, bank.bankLogo);
            }
        } else {
            card_icon.setImageResource(resId);
        }
        card_desc.setText(bank.bankName);
        // Prefilled from the stored phone number; the button still starts disabled and the text
        // listener decides its state.
        phone_number.setText(AppPrefs.getPhoneNumber());
        next.setEnabled(false);

        RxTextView.textChanges(phone_number).subscribe( new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                onPhoneChanged(charSequence);
            }
            public void onPhoneChanged(CharSequence charSequence) {
                // Each edit re-evaluates the button from scratch, so it is enabled exactly while
                // the current text passes isChineseMobile.
                next.setEnabled( PhoneValidator.isChineseMobile( charSequence.toString() ) );
            }
        });

        // throttleFirst passes the first click and drops any others in the next 1000 ms, so a
        // burst of taps sends one authentication request.
        RxView.clicks(next)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe( new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onNextClick(aVoid);
                    }

                    public void onNextClick( Void aVoid )
                    {
                        //如果点按太快,Rx会将多次的点按合并为一次点按事件,如需要处理，可以在OnNextClick里面添加处理逻辑
                        submitAuth();
                    }
                });
        focusInput(phone_number);
    }

    @OnClick(R.id.phone_tips)
    void phone_tips() {
        new CommonDialog.Builder()
                .setLeftButtonText("知道了")
                .setMessageResId(R.string.bind_tips06)
                .setTitleResId(R.string.app_tips03)
                .setClickListener(new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean handleClick(int button, String tag) {
                        return false;
                    }
                }).show(this);
    }

    private void submitAuth() {
        // The phone is read untrimmed at submit time and overwrites any earlier value on the
        // shared account body.
        account.phone = phone_number.getEditableText().toString();
        showLoading(); //显示加载进度条
        RetrofitClient.create(AccountService.class)
                .rxPostAuth(account)
                .subscribe(new Subscriber() {
                    public void handleAuthResponse(ApiResponse<Account> apiResponse) {
                        // The server's id is stored on the same body that becomes the page-data
                        // extra, and this page finishes, unlike the previous step, so going back
                        // does not return here.
                        account.accountId = apiResponse.data.id;
                        Intent intent = new Intent(BindCheckActivity.this, BindSMSCheckActivity.class);
                        intent.putExtra("phone_number", account.phone);
                        intent.putExtra("sms-type", 3);
                        intent.putExtra("page-data", account);
                        intent.putExtra("PAGE_FROM_LOGIN",getIntent().getBooleanExtra("PAGE_FROM_LOGIN",false));
                        BindCheckActivity.this.startActivity(intent);
                        finish();
                    }

                    public void onCompleted() {
                        hideLoading(); //隐藏进度条
                    }

                    public void onError(Throwable throwable) {
                        // hideLoading runs on both the error and completion paths, so the
                        // indicator is dismissed either way.
                        ErrorHandler.showError(throwable, "银行卡开户鉴权失败");
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        // Items arrive as Object from the raw Subscriber and are cast to
                        // ApiResponse<Account>.
                        handleAuthResponse((ApiResponse<Account>) o);
                    }

                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads when the bundle is not null.
        outState.putParcelable("Account", account);
        outState.putParcelable("Bank", bank);
        super.onSaveInstanceState(outState);
    }
}
