/*
 * Runs the gesture-password screen in three uses: drawing a new pattern twice, checking the user's
 * pattern, and checking it before the pattern is replaced or turned off. lockMode picks the task
 * and pageRefer picks the caller. Both come from the launch intent or from saved state. The
 * adapter supplies the correct pattern and the allowed number of misses to the GestureLock view.
 * The view reports each selected cell and each finished drawing to gestureListener, which fills
 * the shared sequence arrays and decides the outcome. A confirmed new pattern is sent to the
 * server with a PUT request and stored in AppPrefs only after that request succeeds.
 */
package com.solnotor.gezi.ui.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mitato.lib_core.widget.gesture.GestureLockIndicator;
import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;
import com.solnotor.gezi.api.body.GestureBody;
import com.solnotor.gezi.api.entity.Login;
import com.solnotor.gezi.api.service.AuthService;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.card.BindSMSCheckActivity;
import com.solnotor.gezi.ui.fragments.LoginFragment;
import com.solnotor.gezi.view.AvatarImageView;
import com.sevenheaven.gesturelock.GestureLock;
import com.sevenheaven.gesturelock.GestureLockView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.ArrowGestureLockView;
import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AppPrefs;
import unnamed.ColorResolver;
import unnamed.CommonDialog;
import unnamed.ErrorHandler;
import unnamed.FlagProvider;
import unnamed.GlideImageLoader;
import unnamed.LoadingBarActivity;
import unnamed.PageRouter;
import unnamed.PressFeedbackDrawable;
import unnamed.RetrofitClient;
import unnamed.ResponseSubscriber;
import unnamed.SimpleSubscriber;
import unnamed.ToastUtil;
import unnamed.WindowStyler;

public class GestureLockUIActivity extends LoadingBarActivity implements FlagProvider {

    @BindView(R.id.indicator)
    GestureLockIndicator mIndicator;
    //绘制的手势序列, 设置时二次绘制与首次结果异或, 一致则全为 0
    private int[] inputSequence = new int[9];
    /**
     * During the second drawing in setup mode, holds each selected cell as position + 1, so 0 is
     * never a real entry; -1 marks an empty slot, including during verification.
     */
    private int[] storedSequence = new int[9];
    /**
     * Number of cells selected in the current drawing and the next free index into both nine-slot
     * arrays.
     */
    private int inputCount = 0;
    /**
     * True while the first drawing of a new pattern is expected; false during the confirming
     * drawing and during verification.
     */
    private boolean isSettingNewGesture = false;

    @BindView(R.id.tv_tip)
    TextView tv_tip;
    @BindView(R.id.tv_forget)
    TextView tv_forget;
    @BindView(R.id.tv_ignore)
    TextView tv_ignore;
    @BindView(R.id.gesture_lock)
    GestureLock gestureView;
    @BindView(R.id.img_avatar)
    AvatarImageView img_avatar;
    @BindView(R.id.close)
    ImageView close;

    private int failedAttempts; // 输入错误密码次数

    Login loginData; //仅在 pageRefer == 3 时读取, 对应登录用户数据
    /**
     * 1 sets a new pattern; 2, 4 and 8 check the existing one. After a match, 2 closes the screen,
     * 4 switches to setup, and 8 clears the stored pattern and closes.
     */
    int lockMode;
    /**
     * 7 marks a launch from settings, with close and forget options and a one-miss limit for modes
     * 4 and 8. 3 marks a launch right after login with loginData. 1 is the default.
     */
    int pageRefer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowStyler.apply(getWindow());
        setContentView(R.layout.activity_gesture_lock);
        ButterKnife.bind(this);

        LinearLayout title_layout = (LinearLayout) findViewById(R.id.title_layout);
        int statusBarHeight = 0;
        // The status bar height comes from the platform dimen resource; it stays 0 when the
        // resource is missing.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        int paddingTop = title_layout.getPaddingTop();
        // The height is added only on API 19 and above, so the title row starts below the status
        // bar; older versions keep the layout padding as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            paddingTop += statusBarHeight;
        }
        title_layout.setPadding(title_layout.getPaddingLeft(), paddingTop,
                title_layout.getPaddingRight(), title_layout.getPaddingBottom());

        // A fresh launch reads the intent, and a recreation reads the keys written in
        // onSaveInstanceState. Both default to mode 2 and caller 1.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            lockMode = intent.getIntExtra("LockMode", 2);
            pageRefer = intent.getIntExtra("page-refer", 1);
            if (pageRefer == 3) {
                loginData = intent.getParcelableExtra("page-data");
            }
        } else {
            lockMode = savedInstanceState.getInt("LockMode", 2);
            pageRefer = savedInstanceState.getInt("page-refer", 1);
            if (pageRefer == 3) {
                loginData = savedInstanceState.getParcelable("page-data");
            }
        }

        Drawable closeDrawable = ColorResolver.getDrawable(this, R.drawable.ic_close);
        PressFeedbackDrawable pressDrawable = new PressFeedbackDrawable(closeDrawable);
        close.setImageDrawable(pressDrawable);
        initGestureView();
    }

    @Override
    public boolean isLoadingBarAllowed() {
        return false;
    }

    /**
     * Only plain verification (mode 2) reports itself as not closable.
     */
    public boolean isClosable() {
        return lockMode != 2;
    }

    /**
     * loginData is written even when null, but onCreate reads it back only when pageRefer is 3.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("LockMode", lockMode);
        outState.putInt("page-refer", pageRefer);
        outState.putParcelable("page-data", loginData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch depends on the result code, not the request code, so both SMS launches with
        // request code 1 end up here.
        switch (resultCode) {
            case 9001: //设置手势密码
                mIndicator.clearSelection();
                // After SMS verification, mode 8 turns the pattern off at once. Any other mode
                // restarts as a settings-style setup (pageRefer 7, mode 1).
                if (lockMode == 8) {
                    AppPrefs.setGesturePassword(null);
                    finish();
                } else {
                    gestureView.clear();
                    pageRefer = 7;
                    lockMode = 1;
                    switchLockMode(lockMode);
                }
                break;
            case 9003: //关闭当前page
                setResult(9003);
                finish();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.close)
    void close() {
        finish();
    }

    /**
     * Sets up the adapter, the indicator and the listeners, then shows the layout for the current
     * mode. onCreate calls it after lockMode and pageRefer are known, because the adapter reads
     * them.
     */
    private void initGestureView() {
        try {
            // Thickens the line that joins the cells through the view's private paint field. If
            // the field is missing, the exception is printed and the default width stays.
            Field field = gestureView.getClass().getDeclaredField("paint");
            field.setAccessible(true);
            Paint paint = (Paint) field.get(gestureView);
            paint.setStrokeWidth(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GestureLock.GestureLockAdapter adapter = new GestureLock.GestureLockAdapter() {
            @Override
            public int getDepth() {
                return 3;
            }

            @Override
            public int[] getCorrectGestures() {
                // In setup mode this returns the live storedSequence array. Otherwise it rebuilds
                // the pattern from the stored string each time it is asked.
                int[] pwd;
                if (lockMode == 1) {
                    pwd = storedSequence;
                } else {
                    String gesturePswd = AppPrefs.getGesturePassword();
                    if (!TextUtils.isEmpty(gesturePswd)) {
                        int[] cells = new int[9];
                        int index = 0;
                        for (int i = 0; i < gesturePswd.length(); i++) {
                            char ch = gesturePswd.charAt(i);
                            // Only the digits '1' to '9' are kept, and each is shifted to a
                            // zero-based cell index. Brackets, commas and spaces are skipped.
                            if (ch > '0' && ch < ('0' + 10)) {
                                cells[index++] = ch - '0' - 1;
                            }
                        }
                        // Example: the stored string "[1, 5, 9]" gives cells 0, 4, 8 and index 3,
                        // so pwd becomes [0, 4, 8, -1, -1, -1, -1, -1, -1].
                        pwd = new int[9];
                        Arrays.fill(pwd, -1);
                        System.arraycopy(cells, 0, pwd, 0, index);
                        GSLog.error("gesture index length:" + index);
                    } else {
                        // With no stored pattern, an all-zero array is returned.
                        pwd = new int[9];
                    }
                }
                return pwd;
            }

            @Override
            public int getUnmatchedBoundary() {
                // Misses allowed before onUnmatchedExceedBoundary: 1 in settings for modes 8 and
                // 4, 4 in setup mode, and 5 otherwise.
                int boundary = 4;
                if (pageRefer == 7
                        && (lockMode == 8 || lockMode == 4)) {
                    boundary = 1;
                } else if (lockMode != 1) {
                    boundary = 5;
                }
                return boundary;
            }

            @Override
            public int getBlockGapSize() {
                // A 40dp gap between cells, converted to pixels; at density 2 this is 80px.
                return (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            }

            @Override
            public GestureLockView getGestureLockViewInstance(Context context, int position) {
                return new ArrowGestureLockView(context);
            }
        };
        gestureView.setAdapter(adapter);
        mIndicator.configure(gestureView, -1, 3);
        gestureView.setOnGestureEventListener(gestureListener);
        gestureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // The view handles the touch itself first; the code below only adds extra work on
                // ACTION_UP.
                v.onTouchEvent(ev);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (lockMode == 1) {
                        // Only after the confirming drawing in setup mode is the grid cleared on
                        // finger lift. A count above three is also reset here.
                        if (!isSettingNewGesture) {
                            gestureView.notifyDataChanged();
                            gestureView.clear();
                            if (inputCount > 3) {
                                inputCount = 0;
                            }
                        }
                    }
                }
                // Returning true consumes every touch, so no other listener sees these events.
                return true;
            }
        });
        switchLockMode(lockMode);
    }
    
    GestureLock.OnGestureEventListener gestureListener = new GestureLock.OnGestureEventListener() {
        @Override
        public void onGestureEvent(boolean isValidate) {
            // A drawing of fewer than three cells never counts as a try and never changes
            // failedAttempts; the toast about the minimum length appears only in setup mode.
            if (inputCount < 3) {
                mIndicator.lock();
                if (lockMode == 1) {
                    ToastUtil.showToast("密码长度最短为3位");
                }
                clearErrorStateDelayed();
                switch (lockMode) {
                    case 1:
                        mIndicator.clearSelection();
                        break;
                    default:
                        break;
                }
                if (lockMode == 1 && !isSettingNewGesture) {
                    // A short second drawing keeps the first drawing to compare the next one with.
                    forgetSecondDrawing();
                } else {
                    resetInput();
                }
            } else if (isSettingNewGesture) {
                isSettingNewGesture = false;
                inputCount = 0;
                gestureView.clear();
                tv_tip.setText("请再次绘制手势密码");
                if (pageRefer == 7) {
                    tv_forget.setText(lockMode == 1 ? "重新设置手势密码" : "忘记原手势密码");
                } else if (pageRefer == 3) {
                    tv_forget.setVisibility(View.VISIBLE);
                    tv_forget.setText(lockMode == 1 ? "重新设置手势密码" : "");
                }
                mIndicator.lock();
            } else {
                GSLog.error("onGestureEvent matched:" + isValidate);
                mIndicator.lock();
                // Every drawing of three or more cells that the view rejects adds one miss.
                // onUnmatchedExceedBoundary sets the count back to zero.
                failedAttempts += isValidate ? 0 : 1;
                switch (lockMode) {
                    case 1:
                        // The two drawings match when every slot is 0 (same cell in both, XORed)
                        // or -1 (unused in both). Example: 0,4,8 twice gives 0^0, 4^4, 8^8 = 0, 0,
                        // 0.
                        boolean validSetup = true;
                        for (int i = 0; i < inputSequence.length; i++) {
                            if (!(inputSequence[i] == 0 || inputSequence[i] == -1)) {
                                validSetup = false;
                                break;
                            }
                        }
                        if (validSetup) {
                            // Counts the filled slots of the second drawing; any cell position + 1
                            // is at least 1.
                            int count = 0;
                            for (int i = 0; i < storedSequence.length; i++) {
                                if (storedSequence[i] > 0) { // 注意这里补加了 1, 和原始序号差1
                                    count++;
                                }
                            }
                            // Stores the second drawing in one-based form, for example "[1, 5,
                            // 9]", which getCorrectGestures parses back.
                            String rawSequence = Arrays.toString(Arrays.copyOf(storedSequence, count));
                            saveGesturePassword(rawSequence);
                        } else {
                            Spannable spannable = new SpannableString("与首次绘制不一致，请再次绘制");
                            spannable.setSpan(new ForegroundColorSpan(0xFFE8484D), 0, "与首次绘制不一致，请再次绘制".length(),
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tv_tip.setText(spannable);
                            // The remaining count is 3 minus the misses, so after one miss the
                            // toast says 2. From the third miss on, only the red tip is shown.
                            if (failedAttempts < 3) {
                                ToastUtil.showToast("密码不匹配，你还可以输入"
                                        + (3 - failedAttempts) + "次");
                                clearErrorStateDelayed();
                            }
                            // The early return skips the reset below, so the first drawing stays
                            // in inputSequence for the next try.
                            forgetSecondDrawing();
                            return;
                        }
                        break;
                    case 2:
                        // A correct pattern closes the screen. A wrong one shows the number of
                        // tries left.
                        if (isValidate) {
                            finish();
                        } else {
                            onVerifyFailed(failedAttempts);
                        }
                        break;
                    case 4:
                        // A match moves straight to setup mode, which clears both arrays. A miss
                        // adds no message and leaves the limit to the boundary callback.
                        if (isValidate) {
                            lockMode = 1;
                            gestureView.clear();
                            mIndicator.clearSelection();
                            switchLockMode(lockMode);
                        }
                        break;
                    case 8: //验证通过后关闭手势密码
                        // Clears the local pattern only; no server call is made on this path.
                        if (isValidate) {
                            AppPrefs.setGesturePassword(null);
                            finish();
                        } else {
                            onVerifyFailed(failedAttempts);
                        }
                        break;
                    default:
                        break;
                }
                // Any mode other than the returning setup mismatch ends with empty arrays and a
                // zero count, ready for the next drawing.
                inputSequence = new int[9];
                resetInput();
            }
        }

        /**
         * The second drawing is XORed out again, so the next one is compared with the first
         * drawing.
         */
        private void forgetSecondDrawing() {
            // Undoes the second drawing's XOR with its stored cells minus one. For slots with
            // storedSequence -1, nothing is touched.
            for (int i = 0; i < inputSequence.length; i++) {
                if (storedSequence[i] > 0) inputSequence[i] ^= storedSequence[i] - 1;
            }
            Arrays.fill(storedSequence, -1);
            inputCount = 0;
        }

        private void onVerifyFailed(int failedAttempts) {
            // Example: after 2 misses the toast says 3 tries remain. Mode 8 gets no toast but
            // still has its error state cleared. From 5 misses on, nothing is shown here.
            if (failedAttempts < 5) {
                if (lockMode != 8) {
                    ToastUtil.showToast("密码错误，你还可以输入" + (5 - failedAttempts) + "次");
                }
                clearErrorStateDelayed();
            }
        }

        @Override
        public void onUnmatchedExceedBoundary() {
            // The count restarts so the next round of tries begins at zero, whichever branch
            // follows.
            failedAttempts = 0;
            if (lockMode == 1) {
                // The number in the message is the fixed value 3, not the setup limit from
                // getUnmatchedBoundary.
                ToastUtil.showToast(String.format(Locale.CHINESE, "再次绘制手势密码错误%d次\n 请重新绘制",
                        3));
                gestureView.clear();
                mIndicator.clearSelection();
                switchLockMode(lockMode);
            } else {
                // Outside settings, too many misses wipe all stored preferences and ask for a new
                // login. In settings, the user is offered SMS verification instead.
                if (pageRefer != 7) {
                    AppPrefs.clearAll();
                    CommonDialog.Builder builder = new CommonDialog.Builder();
                    builder.setLeftButtonText("重新登录")
                            .setMessage("你连续5次输错手势密码，密码已关闭，请重新登录")
                            .setClickListener(new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean handleClick(int which, String text) {
                                    showLoginFragment();
                                    return false;
                                }
                            }).show(GestureLockUIActivity.this);
                } else {
                    showSmsVerifyDialog();
                }
            }
        }

        private void showSmsVerifyDialog() {
            CommonDialog.Builder builder = new CommonDialog.Builder();
            builder.setLeftButtonText("取消")
                    .setMessage("原手势密码验证失效\n是否进行手机验证")
                    .setRightButtonText("手机验证")
                    .setClickListener(new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean handleClick(int which, String text) {
                            // Button 2 is the right-hand "phone verification" button; any other
                            // choice only clears the grid and the indicator.
                            switch (which) {
                                case 2: // 手机验证
                                    startSmsVerification();
                                    break;
                                default:
                                    gestureView.clear();
                                    mIndicator.clearSelection();
                                    break;
                            }
                            return false;
                        }
                    }).show(GestureLockUIActivity.this);
        }

        private void startSmsVerification() {
            Intent intent = new Intent(GestureLockUIActivity.this, BindSMSCheckActivity.class);
            // Type 17 and the saved phone number go to the SMS screen. Its result code is handled
            // in onActivityResult.
            intent.putExtra("sms-type", 17);
            intent.putExtra("phone_number", AppPrefs.getPhoneNumber());
            startActivityForResult(intent, 1);
        }

        @Override
        public void onBlockSelected(int position) {
            if (lockMode == 1) {
                if (isSettingNewGesture) {
                    // The first drawing and verification write plain zero-based cells.
                    inputSequence[inputCount++] = position;
                } else { // 二次验证密码,使用异或方法
                    // The confirming drawing is XORed into the first slot by slot, and position +
                    // 1 is kept so it can be undone or saved.
                    inputSequence[inputCount] ^= position;
                    storedSequence[inputCount] = position + 1;
                    inputCount++;
                }
            } else {
                inputSequence[inputCount++] = position;
            }
            mIndicator.select(position);
            // A 20ms pulse on each selected cell, only on devices that report a vibrator.
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(20);
            }
        }
    };

    private void switchLockMode(int lockMode) {
        // Modes 2, 8 and 4 share the verify layout, and mode 1 uses the setup layout; any other
        // value changes nothing on screen.
        switch (lockMode) {
            case 2:
            case 8:
            case 4:
                showVerifyMode();
                break;
            case 1:
                showSetupMode();
                break;
            default:
                break;
        }
    }

    private void showSetupMode() {
        // Starting setup always begins with the first drawing and empty arrays, so an earlier
        // partial pattern is dropped.
        isSettingNewGesture = true;
        resetInput();
        tv_tip.setText("为了您的账号安全，请绘制手势密码");
        // From settings the close button is shown and the skip button is hidden; otherwise skip is
        // offered and close is hidden.
        if (pageRefer == 7) {
            tv_ignore.setVisibility(View.INVISIBLE);
            close.setVisibility(View.VISIBLE);
            tv_forget.setVisibility(View.VISIBLE);
            tv_forget.setText(lockMode == 8 ? "重新设置手势密码" : "");
        } else {
            tv_ignore.setVisibility(View.VISIBLE);
            close.setVisibility(View.INVISIBLE);
            tv_forget.setVisibility(View.INVISIBLE);
        }
        img_avatar.setVisibility(View.GONE);
        mIndicator.setVisibility(View.VISIBLE);
        gestureView.notifyDataChanged();
    }

    private void showVerifyMode() {
        // From settings, a neutral prompt and the indicator are shown. Otherwise a greeting with a
        // masked name and the avatar replace the indicator.
        if (pageRefer == 7) {
            close.setVisibility(View.VISIBLE);
            tv_tip.setText("请绘制原手势密码进行确认");
            mIndicator.setVisibility(View.VISIBLE);
            tv_forget.setVisibility(View.VISIBLE);
            tv_forget.setText("忘记原手势密码");
            tv_ignore.setVisibility(View.INVISIBLE);
            img_avatar.setVisibility(View.GONE);
        } else {
            String nickname = AppPrefs.getCustomerName();
            // Masks the second character: "ABCD" becomes "A*CD" and "AB" becomes "A*". The name
            // must not be empty.
            if (nickname != null) {
                nickname = String.format("%s*%s", nickname.substring(0, 1),
                        nickname.length() > 2 ? nickname.substring(2, nickname.length()) : "");
            } else {
                nickname = AppPrefs.getPhoneNumber();
                // With no name, the phone number is masked as its first three and last characters
                // around four stars, for example 13812345678 becomes 138****5678. It needs at
                // least seven characters.
                if (nickname != null) {
                    nickname = String.format("%s****%s", nickname.substring(0, 3), nickname.substring(7, nickname.length()));
                }
            }

            close.setVisibility(View.INVISIBLE);
            tv_tip.setText("欢迎您，" + nickname);
            tv_forget.setVisibility(View.VISIBLE);
            tv_forget.setText(lockMode == 4 ? "重新设置手势密码" : "忘记手势密码");
            tv_ignore.setVisibility(View.INVISIBLE);
            img_avatar.setVisibility(View.VISIBLE);
            GlideImageLoader.getInstance().display(img_avatar, AppPrefs.getAvatar(), R.drawable.anonymous);
            mIndicator.setVisibility(View.GONE);
        }
        // Clearing the grid, refreshing the adapter data and resetting the arrays leave the view
        // ready for a fresh check.
        gestureView.clear();
        gestureView.notifyDataChanged();
        resetInput();
    }

    //设置手势密码:
    private void saveGesturePassword(final String gesturePassword) {
        // The body turns the gesture lock on, turns finger unlock off, and carries the one-based
        // pattern string.
        GestureBody body = new GestureBody();
        body.openFingerUnlock = false;
        body.openGesturePass = true;
        body.gesturePassword = gesturePassword;

        RetrofitClient.createServiceWithResult(AuthService.class).rxPutGesturePass(body).subscribe(new ResponseSubscriber() {
            @Override
            public void onNext(Object o) {
                onSaved((ApiResponse) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the pattern is not stored locally and the screen stays open.
                ErrorHandler.showError(e, "保存手势密码失败");
            }

            public void onSaved(ApiResponse<Login> result) {
                ToastUtil.showToast("设置手势密码成功");
                // The local copy is written only after the server has accepted the pattern, and it
                // is what getCorrectGestures reads later.
                AppPrefs.setGesturePassword(gesturePassword);
                navigateAfterSuccess();
                finish();
            }
        });
    }

    private void navigateAfterSuccess() {
        // Works only for the post-login caller with loginData. A new user without an opened
        // account goes to the safe-card web page; others go to the first main tab.
        if (pageRefer == 3 && loginData != null) {
            if (!loginData.openAccount && AppPrefs.isNewUser()) {
                WebRequest webRequest = new WebRequest();
                webRequest.title = "安全卡";
                webRequest.url = AppConfig.getBaseUrl() + "/account/safecard";
                webRequest.scene = -1;
                PageRouter.openWebPageWithLoginFlag(webRequest, true);
            } else {
                PageRouter.openMainTab(this, 0);
            }
        }
    }

    // 错误提示 2s 自动消失
    private void clearErrorStateDelayed() {
        if (gestureView != null) {
            // After 2 seconds, any cell still in the error state is set back to normal. The grid
            // is cleared only if at least one cell was reset.
            gestureView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int childCount = gestureView.getChildCount();
                    boolean needClear = false;
                    for (int i = 0; i < childCount; i++) {
                        View child = gestureView.getChildAt(i);
                        if (child instanceof GestureLockView) {
                            GestureLockView lockView = (GestureLockView) child;
                            if (lockView.getLockerState() == GestureLockView.LockerState.LOCKER_STATE_ERROR) {
                                needClear = true;
                                lockView.setLockerState(GestureLockView.LockerState.LOCKER_STATE_NORMAL);
                            }
                        }
                    }

                    if (needClear) {
                        gestureView.clear();
                    }
                }
            }, 2000);
        }
    }

    @OnClick(R.id.tv_ignore)
    public void ignore() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.category = "注册成功";
        analyticsEvent.action = "点击";
        analyticsEvent.label = "跳过手势";
        analyticsEvent.value = 1L;
        Analytics.track(analyticsEvent);

        // Skipping still runs the post-login navigation, so the pattern is optional there.
        if (pageRefer == 3) {
            navigateAfterSuccess();
        }
        finish();
    }

    @OnClick(R.id.tv_forget)
    public void forget() {
        // In setup mode, from settings or after login, this link restarts the pattern from its
        // first drawing.
        if (pageRefer == 7 && lockMode == 1) {
            mIndicator.clearSelection();
            switchLockMode(1);
        } else if (pageRefer == 3 && lockMode == 1) {
            mIndicator.clearSelection();
            showSetupMode();
        } else if (pageRefer == 1) {
            Analytics.track(AnalyticsEvent.createClickEvent("手势密码验证", "忘记原手势密码"));
            AppPrefs.clearAll();
            showLoginFragment();
        } else {
            Analytics.track(AnalyticsEvent.createClickEvent("手势密码验证", "忘记原手势密码"));
            Intent intent = new Intent(this, BindSMSCheckActivity.class);
            intent.putExtra("sms-type", 17);
            intent.putExtra("phone_number", AppPrefs.getPhoneNumber());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the settings caller can leave with Back. Others are sent to the home screen, and
        // this activity is not finished.
        if (pageRefer == 7) {
            finish();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Records the close time with System.nanoTime, which only measures elapsed time, so the
        // value is comparable only within the same process.
        AppPrefs.setPersistentTime(System.nanoTime());
    }

    /**
     * 显示登录框
     */
    public void showLoginFragment() {
        // The logout request is sent first without waiting, and its result is ignored. The login
        // fragment opens closable and in mode 4.
        logoutSession();
        FragmentManager fragmentManager = getFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putBoolean("close_able", true);
        bundle.putInt("lock_mode", 4);
        LoginFragment loginFragment = LoginFragment.newInstance(bundle);
        loginFragment.show(fragmentManager, "login");
    }

    // 判断键盘是否打开
    @Override
    public boolean isEnabled() {
        View decorView = getWindow().getDecorView();
        Rect visibleFrame = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        DisplayMetrics display = decorView.getResources().getDisplayMetrics();
        // The keyboard counts as open when more than 100dp of the window is hidden; at density 3
        // that is 300px.
        int heightDiff = decorView.getBottom() - visibleFrame.bottom;
        return heightDiff > 100 * display.density;
    }

    private void logoutSession() {
        // Every callback is empty, so a failed logout has no effect on this screen.
        RetrofitClient.createServiceWithResult(AuthService.class).rxLogout().subscribe(new SimpleSubscriber() {
            @Override
            public void onNext(Object o) {
                onResult((ApiResponse) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            public void onResult(ApiResponse result) {
            }
        });
    }

    /**
     * -1 marks an empty slot in both arrays. The setup match check accepts it, and
     * getCorrectGestures uses it to pad a pattern.
     */
    private void resetInput() {
        for (int i = 0; i < inputSequence.length; i++) {
            inputSequence[i] = -1;
            storedSequence[i] = -1;
        }
        inputCount = 0;
    }
}
