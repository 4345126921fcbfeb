/*
 * Shows a card-binding success message and, after one second or on a back press, moves on to
 * ResetTransPassword. setupViews posts finishRunnable on the main looper, and onBackPressed
 * removes it first so that it does not fire after the back press has already moved on.
 * goToResetTransPassword broadcasts a bind-success action and forwards the page data, SMS type and
 * login origin from the incoming intent. It also marks the page as coming from bind success and
 * finishes this activity.
 */
package com.solnotor.gezi.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnotor.gezi.R;
import com.solnotor.gezi.ui.activities.setting.ResetTransPassword;

import unnamed.BroadcastHelper;
import unnamed.TitledActivity;

public class SuccessActivity extends TitledActivity {
    private int smsType;
    private Handler handler;
    private Runnable finishRunnable;
    @BindView(R.id.success)
    TextView success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        ButterKnife.bind(this);

        // Defaults to 1 when the caller passes no sms-type.
        smsType = getIntent().getIntExtra("sms-type", 1);

        setupViews();
    }

    protected void setupViews() {
        setBackButtonVisibility(View.GONE);
        setTitle("安全卡添加成功");

        success.setText("绑卡成功");
        styleTextView(success);

        handler = new Handler(getMainLooper());
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                goToResetTransPassword();
            }
        };
        handler.postDelayed(finishRunnable, 1000);
    }

    @Override
    public void onBackPressed() {
        if (null != handler && null != finishRunnable) {
            handler.removeCallbacks(finishRunnable);
        }
        goToResetTransPassword();
    }

    private void goToResetTransPassword() {
        BroadcastHelper.getInstance().sendBroadcast(this, "ACTION_BINDCARD_SUCCESS");
        Intent intent = new Intent(this, ResetTransPassword.class);
        // The cast selects the Parcelable overload of putExtra; a missing extra is passed on as
        // null.
        intent.putExtra("page-data", (Parcelable) getIntent().getParcelableExtra("page-data"));
        intent.putExtra("sms-type", smsType);
        intent.putExtra("PAGE_FROM_LOGIN", getIntent().getBooleanExtra("PAGE_FROM_LOGIN", false));
        intent.putExtra("PAGE_FROM_BIND_SUCCESS", true);
        startActivity(intent);
        finish();
    }
}
