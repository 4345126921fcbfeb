/*
 * Shows a full-screen dialog where a user can either log in or register, checks the phone and
 * password input, and calls AuthService to log in or register. setMode is the one place that
 * rearranges the views, cancels running countdowns and clears the three inputs, so every mode
 * change goes through it, whether it comes from arguments, buttons, error dialogs or activity
 * results. Verification codes are requested by SMS or voice. Rate-limit errors start a countdown,
 * and picture-check errors open a GraphicVerifyDialog whose callback re-sends the request with the
 * typed code. On success the result is written to AppPrefs, reported to the listener and
 * broadcast, and then the dialog or its GestureLockUIActivity host is closed.
 */
package com.solnotor.gezi.ui.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.mitato.lib_core.api.exception.AccountNotRegisterException;
import com.mitato.lib_core.api.exception.AccountRegisteredException;
import com.mitato.lib_core.api.exception.AcquireCodeTimeLimitException;
import com.mitato.lib_core.api.exception.ErrorResultException;
import com.mitato.lib_core.api.exception.GraphicVerificationFailException;
import com.mitato.lib_core.api.exception.GraphicVerificationRequiredException;
import com.mitato.lib_core.widget.graphics.shape.RoundEdgeShape;
import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.R;
import com.solnotor.gezi.api.entity.Login;
import com.solnotor.gezi.api.entity.VerificationEntity;
import com.solnotor.gezi.api.service.AuthService;
import com.solnotor.gezi.ui.activities.GestureLockUIActivity;
import com.solnotor.gezi.ui.activities.card.BindSMSCheckActivity;
import com.solnotor.gezi.ui.activities.dialog.LoginAssistantDialog;
import com.solnotor.gezi.view.CleanableEditText;
import com.solnotor.gezi.view.LoginLayout;

import java.util.regex.Pattern;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.RetrofitClient;
import unnamed.ApiResponse;
import unnamed.AppConfig;
import unnamed.AppInfoManager;
import unnamed.AppPrefs;
import unnamed.BaseFragment;
import unnamed.BroadcastHelper;
import unnamed.CommonDialog;
import unnamed.ErrorHandler;
import unnamed.FlagProvider;
import unnamed.GraphicVerifyDialog;
import unnamed.LoginBody;
import unnamed.PageRouter;
import unnamed.PhoneValidator;
import unnamed.PressFeedbackDrawable;
import unnamed.WindowStyler;
import unnamed.RegisterRequest;
import unnamed.RoundEdgeDrawable;
import unnamed.ToastUtil;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import android.support.v4.content.ContextCompat;

/**
 * Works as a dialog: setStyle, getDialog, setCancelable and dismiss are the DialogFragment calls
 * it relies on.
 */
public class LoginFragment extends BaseFragment {
  /**
   * Mode values. setMode treats every value other than LOGIN as register, but onCreate only
   * accepts 0 or 1 from the "Status" argument.
   */
  private static final int LOGIN = 0;
  private static final int REGISTER = 1;

  /**
   * The arguments are read in onCreate under the keys "close_able", "lock_mode" and "Status". Any
   * that are missing keep the field defaults.
   */
  public static LoginFragment newInstance(Bundle args) {
    LoginFragment loginFragment = new LoginFragment();
    loginFragment.setArguments(args);
    return loginFragment;
  }

  @BindView(R.id.img_close) ImageView imgClose;
  @BindView(R.id.et_phone_number) CleanableEditText etPhoneNumber;
  @BindView(R.id.enter_password) EditText enterPassword;
  @BindView(R.id.enter_verify_code) EditText enterVerifyCode;
  @BindView(R.id.img_logo) ImageView imgLogo;
  @BindView(R.id.verification_layout) View verificationLayout;
  @BindView(R.id.verification_separator) View verificationSeparator;
  @BindView(R.id.other_condition_layout) View otherConditionLayout;
  @BindView(R.id.pb) ProgressBar pb;
  @BindView(R.id.btn_login) Button loginButton;
  @BindView(R.id.verity_code) Button getVerifyCodeButton;
  @BindView(R.id.ll_root) LoginLayout ll_root;
  @BindView(R.id.login_issue) TextView loginIssueButton;
  @BindView(R.id.title) TextView title;
  @BindView(R.id.register_arrow) ImageView registerArrow;
  @BindView(R.id.voice_verify) TextView voiceVerifyButton;
  @BindView(R.id.password_type) CheckBox cb_show_pwd;
  @BindView(R.id.bottom_info) View bottomInfoLayout;
  @BindView(R.id.anouncement) View anouncementLayout;
  @BindView(R.id.img_app) ImageView imgApp;
  @BindView(R.id.phone_number_layout) View phoneNumberLayout;

  /**
   * The mode is stored even before the views exist, so the setMode call in onViewCreated applies
   * whatever was chosen earlier. The text watcher, login and close all read it.
   */
  private int mode = LOGIN;
  /**
   * When true, register mode shows a close icon instead of a back icon, and close() cancels the
   * dialog instead of returning to login. Only showWithMode sets it, and both show overrides reset
   * it to false.
   */
  private boolean backArrowMode = false;
  LoginListener listener;

  /**
   * Scroll offset equal to the logo's bottom edge, or 0 when the logo is hidden. Both the layout
   * listener and FocusChangeListener recompute it before scrolling.
   */
  private int logoBottom;

  /**
   * The host activity's soft-input mode before onCreate replaced it with ADJUST_RESIZE; onDestroy
   * puts it back.
   */
  private int savedSoftInputMode;

  /**
   * Main-looper handler used for countdown UI updates and the deferred showWithMode runnable.
   */
  Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Remaining milliseconds written by CodeCountDownTimer.onTick and read by the tick runnables,
   * which run on the handler.
   */
  long smsMillisLeft = 0;
  long voiceMillisLeft = 0;
  Runnable smsTickRunnable = new Runnable() {
    @Override public void run() {
      // Each view access is null-checked because the runnable can be queued on the handler after
      // the views are gone.
      if (getVerifyCodeButton != null) getVerifyCodeButton.setEnabled(false);
      // The 15 ms is added because ticks arrive slightly early. For example, 59985 ms left gives
      // (59985+15)/1000 = 60 seconds, and 1010 ms gives 1.
      String content = (smsMillisLeft + 15) / 1000 + "秒后重新发送";
      if (getVerifyCodeButton != null) getVerifyCodeButton.setText(content);
    }
  };
  /**
   * Posted by onFinish; it re-enables the SMS button and restores its label.
   */
  Runnable smsFinishRunnable = new Runnable() {
    @Override public void run() {
      if (getVerifyCodeButton != null) getVerifyCodeButton.setEnabled(true);
      if (getVerifyCodeButton != null) {
        getVerifyCodeButton.setText(R.string.get_message_code);
      }
    }
  };

  /**
   * Does the same job as smsTickRunnable, but for the voice-code button, using voiceMillisLeft.
   */
  Runnable voiceTickRunnable = new Runnable() {
    @Override public void run() {
      if (voiceVerifyButton != null) {
        String content = (voiceMillisLeft + 15) / 1000 + "秒后重新发送";
        voiceVerifyButton.setText(content);
        voiceVerifyButton.setEnabled(false);
      }
    }
  };
  Runnable voiceFinishRunnable = new Runnable() {
    @Override public void run() {
      if (voiceVerifyButton != null) {
        voiceVerifyButton.setEnabled(true);
        voiceVerifyButton.setText(R.string.get_voice_code);
      }
    }
  };

  /**
   * Posted by showWithMode. dismiss and finishWithAnimation remove it so it cannot run after
   * closing.
   */
  private Runnable showRunnable;

  /**
   * Created lazily on the first picture-check error and reused afterwards; it is not cancelable by
   * the user.
   */
  private GraphicVerifyDialog graphicVerifyDialog;
  /**
   * When false, the close icon is hidden, the dialog is not cancelable and lock_mode is read from
   * the arguments.
   */
  boolean closeable = true;
  /**
   * Only a value of 4 changes behaviour: after registration it clears the gesture password and
   * opens the gesture page with refer 5.
   */
  int lockMode = 2;
  /**
   * At most one timer of each kind runs: every new timer cancels the previous one first.
   */
  private CodeCountDownTimer smsTimer, voiceTimer;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LoginTheme);

    // The host window is switched to ADJUST_RESIZE so the layout shrinks above the keyboard; the
    // old mode is saved first for onDestroy.
    Window window = getActivity().getWindow();
    savedSoftInputMode = window.getAttributes().softInputMode;
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    Bundle args = getArguments();
    if (args != null) {
      closeable = args.getBoolean("close_able", true);
      // lock_mode is only read for non-closeable dialogs, so a closeable one always keeps lockMode
      // 2.
      if (!closeable) {
        lockMode = args.getInt("lock_mode", 2);
      }
      if (args.containsKey("Status")) {
        int status = args.getInt("Status");
        // Any other status value is ignored and the mode stays LOGIN.
        if (
            status == LOGIN || REGISTER == status) {
          mode = status;
        }
      }
    }

    // A non-closeable dialog cannot be dismissed by back press or an outside touch.
    setCancelable(closeable);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_login, container, false);
    ButterKnife.bind(this, view);
    pageTitle = "登录";
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    int statusBarHeight = 0;
    // getIdentifier returns 0 when the platform has no such dimension; the height then stays 0 and
    // no margin is added.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      // 根据资源ID获取响应的尺寸值
      statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    }
    ViewGroup.LayoutParams lp = ll_root.getLayoutParams();
    if (lp instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) lp);
      // The status bar height is added on top of the existing margin, only on KitKat and later;
      // the title below gets the same shift.
      params.topMargin += Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? statusBarHeight : 0;

      ll_root.setLayoutParams(params);
    }

    lp = title.getLayoutParams();
    if (lp instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) lp);
      params.topMargin += Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? statusBarHeight : 0;

      title.setLayoutParams(params);
    }
    // The close icon is only shown when the dialog is closeable.
    if (closeable) {
      imgClose.setVisibility(View.VISIBLE);
    } else {
      imgClose.setVisibility(View.GONE);
    }

    // One shared listener makes the root scroll to the logo's bottom whenever any of the three
    // inputs gains focus.
    FocusChangeListener focusChangeListener = new FocusChangeListener();
    etPhoneNumber.setOnFocusChangeListener(focusChangeListener);
    enterPassword.setOnFocusChangeListener(focusChangeListener);
    enterVerifyCode.setOnFocusChangeListener(focusChangeListener);
    enterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    ll_root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The 100 ms delay lets the resize finish before scrolling. The activity may be gone by
        // then, so it is checked, and scrolling only happens when the host implements
        // FlagProvider.
        ll_root.postDelayed(new Runnable() {
          @Override public void run() {
            Activity activity = getActivity();
            if (activity == null) return;
            if (activity instanceof FlagProvider) {
              logoBottom = imgLogo.getVisibility() == View.VISIBLE ? imgLogo.getBottom() : 0;
              if (((FlagProvider) activity).isEnabled()) {
                ll_root.smoothScrollTo(logoBottom);
              } else if (ll_root != null) {
                ll_root.smoothScrollTo(0);
              }
            }
          }
        }, 100);
      }
    });

    // Applies the mode stored from the arguments or an earlier setMode call, now that the views
    // are bound and isAdded is true.
    setMode(mode);

    // re-evaluates whether the login button is enabled on every text change of the three inputs
    Observable.just(etPhoneNumber, enterPassword, enterVerifyCode)
        .flatMap(new Func1<EditText, Observable<TextViewTextChangeEvent>>() {
          @Override public Observable<TextViewTextChangeEvent> call(EditText editText) {
            return RxTextView.textChangeEvents(editText);
          }
        })
        .subscribe(new Action1<TextViewTextChangeEvent>() {
          @Override public void call(TextViewTextChangeEvent event) {
            // The phone must be exactly 11 characters and the password at least 6. For example, 11
            // digits with "abc123" enables login, but in register mode the button stays disabled
            // until a non-blank code is typed.
            if (etPhoneNumber.getText().length() == 11 && enterPassword.getText().length() >= 6) {
              if (mode == REGISTER && enterVerifyCode.getText().toString().trim().length() <= 0) {
                loginButton.setEnabled(false);
              } else {
                loginButton.setEnabled(true);
              }
            } else {
              loginButton.setEnabled(false);
            }
          }
        });

    InputFilter filter = new InputFilter() {
      @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // If the inserted text has any character other than an ASCII letter or digit, the whole
        // insertion is dropped: pasting "ab#1" adds nothing. Returning null keeps the input as
        // typed, and (?s) makes the dot also match line breaks.
        boolean invalid = Pattern.matches("(?s).*[^0-9a-zA-Z].*", source.subSequence(start, end).toString());
        return invalid ? "" : null;
      }
    };
    // The new filter is placed in front of the field's first existing filter; any filters after
    // index 0 are not kept.
    enterPassword.setFilters(new InputFilter[] {
        filter, enterPassword.getFilters()[0]
    });

    RoundEdgeDrawable roundEdgeDrawable = new RoundEdgeDrawable(RoundEdgeShape.Direction.HORIZON, 15, 2f, 0x50ffffff, 0xffffffff);
    loginIssueButton.setBackground(roundEdgeDrawable);
    Drawable drawable = registerArrow.getDrawable();
    // Wraps the arrow drawable for press feedback only once, so re-running this code does not nest
    // wrappers.
    if (drawable != null && !(drawable instanceof PressFeedbackDrawable)) {
      drawable = new PressFeedbackDrawable(drawable);
      registerArrow.setImageDrawable(drawable);
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // getDialog is only non-null after onActivityCreated, so the window animation and styling are
    // set here rather than in onCreate.
    Window window = getDialog().getWindow();
    if (window != null) {
      window.getAttributes().windowAnimations = R.style.LoginAnimation;
      WindowStyler.apply(window);
    }
  }

  @Override public void onDestroy() {
    // Timers are cancelled so they stop posting updates after the fragment is destroyed. The
    // host's original soft-input mode is then restored.
    if (smsTimer != null) smsTimer.cancel();
    if (voiceTimer != null) voiceTimer.cancel();
    super.onDestroy();
    if (getActivity() != null) {
      getActivity().getWindow().setSoftInputMode(savedSoftInputMode);
    }
  }

  /**
   * A checked box masks the password with PasswordTransformationMethod; an unchecked box shows it
   * as plain text. The analytics label is chosen from the same flag.
   */
  @OnCheckedChanged(R.id.password_type) public void pwdToggle(CompoundButton buttonView, boolean isChecked) {
    AnalyticsEvent event = new AnalyticsEvent();
    event.category = "登陆";
    event.action = "点击";
    event.label = isChecked ? "显示密码" : "不显示密码";
    event.value = 1;
    Analytics.track(event);

    if (isChecked) {
      enterPassword.setTransformationMethod(new PasswordTransformationMethod());
    } else {
      enterPassword.setTransformationMethod(null);
    }
  }

  @OnClick(R.id.forget_pwd) public void forgetPwdAction(View v) {
    Intent intent = new Intent(getActivity(), BindSMSCheckActivity.class);
    // Opens the SMS check screen with type 5. The result comes back through onActivityResult,
    // which does not look at the request code.
    intent.putExtra("sms-type", 5);
    intent.putExtra("title", "验证手机号码");
    startActivityForResult(intent, 1);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The result can switch to register mode with the returned phone number, and it can close the
    // dialog. Both extras are handled if present.
    if (data != null) {
      if (data.hasExtra("non_register_phone_number")) {
        // setMode clears the phone field, so the number is written after it.
        setMode(REGISTER);
        etPhoneNumber.setText(data.getStringExtra("non_register_phone_number"));
      }

      if (data.hasExtra("should_close")) {
        dismiss();
      }
    }
  }

  /**
   * When the fragment is not attached yet, only the mode is stored and onViewCreated applies it
   * later. Running countdowns are cancelled and both code buttons are reset first, so a mode
   * switch never keeps a stale countdown.
   */
  public void setMode(int mode) {
    this.mode = mode;
    if (!isAdded()) return;
    if (smsTimer != null) {
      smsTimer.cancel();
      if (getVerifyCodeButton != null) {
        getVerifyCodeButton.setEnabled(true);
        getVerifyCodeButton.setText(R.string.get_message_code);
      }
    }
    if (voiceTimer != null) {
      voiceTimer.cancel();
      if (voiceVerifyButton != null) {
        voiceVerifyButton.setEnabled(true);
        voiceVerifyButton.setText(R.string.get_voice_code);
      }
    }

    if (mode == LOGIN) {
      imgApp.setVisibility(View.VISIBLE);
      imgLogo.setVisibility(View.VISIBLE);

      verificationLayout.setVisibility(View.GONE);
      verificationSeparator.setVisibility(View.GONE);

      otherConditionLayout.setVisibility(View.VISIBLE);

      voiceVerifyButton.setVisibility(View.GONE);

      Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_close);
      drawable = new PressFeedbackDrawable(drawable);
      imgClose.setImageDrawable(drawable);

      etPhoneNumber.setHint(getString(R.string.please_typein_registered_phone_number));
      enterPassword.setHint(getString(R.string.please_input_pwd));

      title.setVisibility(View.GONE);
      loginButton.setText("登录");

      anouncementLayout.setVisibility(View.GONE);

      bottomInfoLayout.setVisibility(View.GONE);

      cb_show_pwd.setVisibility(View.VISIBLE);
      // Checking the box masks the password and may fire pwdToggle, which also logs an analytics
      // event.
      cb_show_pwd.setChecked(true);

      enterPassword.setTransformationMethod(new PasswordTransformationMethod());

      loginIssueButton.setText("联系客服");
    } else {
      imgApp.setVisibility(View.GONE);

      imgLogo.setVisibility(View.GONE);

      verificationLayout.setVisibility(View.VISIBLE);
      verificationSeparator.setVisibility(View.VISIBLE);

      otherConditionLayout.setVisibility(View.GONE);

      voiceVerifyButton.setVisibility(View.VISIBLE);

      // A register dialog opened by showWithMode has no login page behind it, so it shows a close
      // icon; otherwise it shows a back icon.
      int drawableId = backArrowMode ? R.drawable.ic_close : R.drawable.ic_back;
      Drawable drawable = ContextCompat.getDrawable(getActivity(), drawableId);
      drawable = new PressFeedbackDrawable(drawable);
      imgClose.setImageDrawable(drawable);

      title.setVisibility(View.VISIBLE);

      anouncementLayout.setVisibility(View.VISIBLE);

      bottomInfoLayout.setVisibility(View.VISIBLE);

      etPhoneNumber.setHint(getString(R.string.please_input_phone_number));
      enterPassword.setHint(getString(R.string.please_type_in_your_login_pwd));
      loginButton.setText("注册");

      // Register mode hides the toggle and shows the password as plain text.
      cb_show_pwd.setChecked(false);
      cb_show_pwd.setVisibility(View.GONE);

      enterPassword.setTransformationMethod(null);

      loginIssueButton.setText("联系客服");
    }

    // Every mode change clears all three inputs. Callers that want to keep the phone number must
    // set it again after this call.
    etPhoneNumber.setText("");
    enterPassword.setText("");
    enterVerifyCode.setText("");
  }

  @Override public void onStop() {
    super.onStop();
  }

  @OnClick(R.id.img_close) public void close() {
    // In login mode, or a register dialog opened directly, the dialog is cancelled and the
    // listener, host and other modules are notified. Otherwise the back icon returns to login
    // mode.
    if (mode == LOGIN || backArrowMode) {
      if (listener != null) listener.onCancel();
      Activity activity = getActivity();
      if (activity instanceof GestureLockUIActivity) {
        // A GestureLockUIActivity host is finished with an exit animation instead of only
        // dismissing the dialog.
        finishWithAnimation(activity);
      } else {
        dismiss();
      }
      // notify other module that login canceled
      BroadcastHelper.getInstance().sendBroadcast(getActivity(), "ACTION_CANCEL_LOGIN");
    } else {
      setMode(LOGIN);
    }
  }

  @OnClick(R.id.btn_login) public void login() {
    // validatePhoneNumber has already shown a toast when it returns null.
    final String phoneNumber = validatePhoneNumber();
    if (phoneNumber == null) return;

    final String password = enterPassword.getText().toString().trim();
    String authCode = enterVerifyCode.getText().toString().trim();

    final boolean isLogin = (mode == LOGIN);
    // The analytics event depends on whether app info is available as well as on the mode.
    if (AppInfoManager.getInstance().getInfo() != null) {
      AnalyticsEvent event = new AnalyticsEvent();
      event.category = isLogin ? "登录" : "action";
      event.action = isLogin ? "点击" : "action";
      event.label = isLogin ? "login" : "register";
      event.value = 1;
      Analytics.track(event);
    } else {
      AnalyticsEvent event = new AnalyticsEvent();
      event.category = isLogin ? "登录" : "新用户注册";
      event.action = "点击";
      event.label = event.category;
      event.value = 1;
      Analytics.track(event);
    }
    // Checks run in order: in register mode a missing code is reported first, then an empty
    // password with a message that fits the mode. Only when both pass is a request sent.
    if (!isLogin && TextUtils.isEmpty(authCode)) {
      ToastUtil.showToast("请输入验证码");
    } else if (TextUtils.isEmpty(password)) {
      if (isLogin) {
        ToastUtil.showToastByResId(R.string.please_input_pwd);
      } else {
        ToastUtil.showToastByResId(R.string.please_setting_up_pwd);
      }
    } else {
      pb.setVisibility(View.VISIBLE);

      AuthService authService = RetrofitClient.createServiceWithResult(AuthService.class);
      // Register sends the phone, password and code; login sends only the phone and password.
      Observable<ApiResponse<Login>> rx = !isLogin ? authService.rxRegister(new RegisterRequest(phoneNumber, password, authCode)) : authService.rxLogin(new LoginBody(phoneNumber, password));
      rx.subscribe(new Subscriber<ApiResponse<Login>>() {
        @Override public void onCompleted() {
        }

        @Override public void onError(Throwable e) {
          // pb is null-checked because the view may be unbound by the time the network result
          // arrives.
          if (pb != null) pb.setVisibility(View.GONE);

          if (e instanceof AccountNotRegisterException) {
            new CommonDialog.Builder().setMessage(e.getMessage()).setLeftButtonText("返回").setRightButtonText("新用户注册").setClickListener(new CommonDialog.ButtonClickListener() {
              @Override public boolean handleClick(int btnType, String fieldText) {
                switch (btnType) {
                  case 2:
                    // The typed number is saved before setMode clears it, then written back so the
                    // user doesn't have to retype it in register mode.
                    Editable editable = etPhoneNumber.getText();
                    setMode(REGISTER);
                    etPhoneNumber.setText(editable);
                    break;
                }
                return false;
              }
            }).show(getActivity());
          } else if (e instanceof AccountRegisteredException) {
            new CommonDialog.Builder().setLeftButtonText("返回").setRightButtonText("直接登录").setMessage("此手机号码已经注册，直接登录?").setClickListener(new CommonDialog.ButtonClickListener() {
              @Override public boolean handleClick(int btnType, String fieldText) {
                switch (btnType) {
                  case 2:
                    Editable editable = etPhoneNumber.getText();
                    setMode(LOGIN);
                    etPhoneNumber.setText(editable);
                    break;
                }
                return false;
              }
            }).show(getActivity());
          } else {
            ErrorHandler.showError(e, isLogin ? "登录失败" : "注册失败");
          }
          // Every failure, whichever dialog or message was shown, clears all stored prefs.
          AppPrefs.clearAll();
        }

        @Override public void onNext(ApiResponse<Login> loginApiResponse) {
          Login login = loginApiResponse.data;
          final Activity activity = getActivity();
          if (isLogin) {
            if (pb != null) pb.setVisibility(View.GONE);

            ToastUtil.showToast("登录成功");

            AppPrefs.setLoggedIn(true);

            AppPrefs.setGesturePassword(login.gesturePassword);
            // userInfo is read without a null check; customerInfo is only read when openAccount is
            // true.
            AppPrefs.setAvatar(login.userInfo.avatar);
            AppPrefs.setPhoneNumber(login.userInfo.phone);
            AppPrefs.setNewUser(login.newUser);
            if (login.openAccount) {
              AppPrefs.setCustomerName(login.customerInfo.customerName);
            }

            if (listener != null) listener.onLoginResult(true);
            BroadcastHelper.getInstance().sendBroadcast(getActivity(), "ACTION_LOGIN_SUCCESSFULLY");

            if (activity instanceof GestureLockUIActivity) {
              finishWithAnimation(activity);
            } else {
              dismiss();
            }
          } else {
            // A successful registration is followed by a login with the same phone and password,
            // and that login result drives the rest of the flow. pb is not hidden on this path,
            // since the dialog closes on success.
            RetrofitClient.createServiceWithResult(AuthService.class).rxLogin(new LoginBody(phoneNumber, password)).subscribe(new Subscriber<ApiResponse<Login>>() {
              @Override public void onCompleted() {
              }

              @Override public void onError(Throwable e) {
                ErrorHandler.showError(e, "注册失败");
              }

              @Override public void onNext(ApiResponse<Login> loginApiResponse) {
                Login login = loginApiResponse.data;
                Activity hostActivity = getActivity();
                Bundle args = new Bundle();
                args.putParcelable("page-data", login);
                args.putInt("LockMode", 1);
                // With lockMode 4, the old gesture password is cleared and the gesture page always
                // opens. Otherwise it opens only when the account has no gesture password enabled.
                if (lockMode == 4) {
                  AppPrefs.setGesturePassword(null);// reset old gesture password
                  args.putInt("page-refer", 5);
                  PageRouter.openGesturePage(hostActivity, args);
                } else if (!login.openGesturePass) {
                  args.putInt("page-refer", 3);
                  PageRouter.openGesturePage(hostActivity, args);
                }

                AppPrefs.setLoggedIn(true);

                // The number typed into the form is stored instead of one from the response, and
                // the user is always marked as new.
                AppPrefs.setPhoneNumber(phoneNumber);
                AppPrefs.setNewUser(true);
                if (listener != null) listener.onLoginResult(true);
                BroadcastHelper.getInstance().sendBroadcast(getActivity(), "ACTION_LOGIN_SUCCESSFULLY");
                if (hostActivity instanceof GestureLockUIActivity) {
                  finishWithAnimation(hostActivity);
                } else {
                  dismiss();
                }
              }
            });
          }
        }
      });
    }
  }

  @OnClick(R.id.register_arrow) public void enterRegister(View view) {
    setMode(REGISTER);
  }

  @OnClick(R.id.login_issue) public void loginIssueClick(View view) {
    // Falls back to this label when the clicked view is not a TextView, and passes it to the
    // assistant dialog.
    String label = "登录页面";
    if (view instanceof TextView) {
      label = ((TextView) view).getText().toString();
    }
    LoginAssistantDialog dialog = new LoginAssistantDialog(getActivity(), label);
    dialog.show();
  }

  @OnClick({
          R.id.verity_code, R.id.voice_verify
  }) public void getSMSCode(View view) {
    String phone = validatePhoneNumber();
    if (phone == null) return;
    // The clicked button's id selects the channel: the SMS button gives isSms = true, and the
    // voice button gives false.
    requestVerifyCode(phone, view.getId() == R.id.verity_code);
  }

  private void requestVerifyCode(String phone, boolean isSms) {
    requestVerifyCodeWithImage(phone, isSms, null);
  }

  /**
   * The in-flight code request. A new request unsubscribes it so only the latest response reaches
   * the UI.
   */
  private Subscription requestSubscription;

  private void requestVerifyCodeWithImage(String phone, boolean isSms, String code) {
    AuthService api = RetrofitClient.createServiceWithResult(AuthService.class);
    Observable<ApiResponse<VerificationEntity>> rx;
    // A null code means a plain request; a non-null code is the picture-check answer sent along
    // with it.
    if (code == null) {
      rx = isSms ? api.rxGetSMSCode(phone, "4") : api.rxGetVoiceCode(phone, "4");
    } else {
      rx = isSms ? api.rxGetSMSCode(phone, "4", code) : api.rxGetVoiceCode(phone, "4", code);
    }
    try {
      // Unsubscribe failures are only logged, so a new request is still sent.
      if (requestSubscription != null && !requestSubscription.isUnsubscribed()) requestSubscription.unsubscribe();
    }catch(Exception e) {
      GSLog.error(e);
    }
    requestSubscription = rx.subscribe(new VerifyCodeSubscriber(phone, isSms));
  }

  /**
   * The error type decides the response: a rate-limit error starts a countdown, a picture-check
   * error opens or refreshes the picture dialog, and anything else shows a generic message.
   */
  private void handleVerifyCodeError(Throwable error, String phone, boolean isSms) {
    if (error instanceof AcquireCodeTimeLimitException) {
      if (graphicVerifyDialog != null && graphicVerifyDialog.isShowing()) {
        graphicVerifyDialog.dismiss();
      }
      AcquireCodeTimeLimitException codeTimeLimitException = (AcquireCodeTimeLimitException) error;

      ErrorHandler.showError(error, getResources().getString(isSms ? R.string.get_sms_code_failed : R.string.get_voice_code_failed));

      // The wait time comes from the error's result in seconds. For example, 45 gives a 45000 ms
      // timer, and the button label counts down from 45.
      VerificationEntity entity = (VerificationEntity) codeTimeLimitException.getResult();
      int timeLimit = entity.time;
      if (isSms) {
        if (smsTimer != null) smsTimer.cancel();
        smsTimer = new CodeCountDownTimer(timeLimit * 1000, CountDownType.SMS);
        smsTimer.start();
      } else {
        if (voiceTimer != null) voiceTimer.cancel();
        voiceTimer = new CodeCountDownTimer(timeLimit * 1000, CountDownType.VOICE);
        voiceTimer.start();
      }
    } else if (error instanceof GraphicVerificationRequiredException || error instanceof GraphicVerificationFailException) {
      ErrorResultException resultException = (ErrorResultException) error;
      String imageURL = AppConfig.resolveUrl(((VerificationEntity) resultException.getResult()).url);
      // The dialog is built once and reused; a dialog that is already showing only reloads its
      // image instead of being shown again.
      if (graphicVerifyDialog == null) {
        graphicVerifyDialog = new GraphicVerifyDialog.Builder().create(getActivity());
        graphicVerifyDialog.setCancelable(false);
      }

      if (!graphicVerifyDialog.isShowing()) {
        if (!TextUtils.isEmpty(imageURL)) graphicVerifyDialog.setImageUrl(imageURL);
        graphicVerifyDialog.show();
      } else {
        graphicVerifyDialog.refreshImage();
      }
      // The callback is replaced on each error so that resubmitting uses the current phone and
      // channel.
      graphicVerifyDialog.setCallback(new GraphicVerifyListener(phone, isSms));

      // A wrong picture answer also shows a failure message; a first request for a picture check
      // does not.
      if (error instanceof GraphicVerificationFailException) {
        int resId = isSms ? R.string.get_sms_code_failed : R.string.get_voice_code_failed;
        ErrorHandler.showError(error, getResources().getString(resId));
      }
    } else {
      if (graphicVerifyDialog != null && graphicVerifyDialog.isShowing()) {
        graphicVerifyDialog.dismiss();
      }
      String errorMsg = getResources().getString(isSms ? R.string.get_sms_code_failed : R.string.get_voice_code_failed);
      ErrorHandler.showError(error, errorMsg);
    }
  }

  private void onVerifyCodeSent(ApiResponse<VerificationEntity> response, String phone, boolean isSms) {
    if (graphicVerifyDialog != null && graphicVerifyDialog.isShowing()) {
      graphicVerifyDialog.dismiss();
    }

    // The validated, trimmed number is written back to the field, and the code field is cleared
    // and focused for typing.
    etPhoneNumber.setText(phone);
    enterVerifyCode.setText("");
    enterVerifyCode.requestFocus();
    enterVerifyCode.setSelection(0);

    if (isSms) {
      if (smsTimer != null) smsTimer.cancel();
      // After a code is sent, the button is locked for a fixed 60000 ms; the server-given time is
      // used only for rate-limit errors.
      smsTimer = new CodeCountDownTimer(60000, CountDownType.SMS);
      smsTimer.start();
    } else {
      if (voiceTimer != null) voiceTimer.cancel();
      voiceTimer = new CodeCountDownTimer(60000, CountDownType.VOICE);
      voiceTimer.start();
    }

    int resId = isSms ? R.string.sms_code_has_been_send : R.string.voice_code_has_been_send;
    ToastUtil.showToastByResId(resId);
  }

  /**
   * Stores the phone and channel of its request so that errors and success know which button and
   * timer to update.
   */
  class VerifyCodeSubscriber extends Subscriber<ApiResponse<VerificationEntity>> {
    private String phone;
    private boolean isSms;

    public VerifyCodeSubscriber(String phone, boolean isSMS) {
      this.phone = phone;
      this.isSms = isSMS;
    }

    @Override public void onCompleted() {
    }

    @Override public void onError(Throwable e) {
      // Results are dropped if the fragment is no longer attached, since the handlers use
      // resources and views.
      if (isAdded()) {
        handleVerifyCodeError(e, phone, isSms);
      }
    }

    @Override public void onNext(ApiResponse<VerificationEntity> response) {
      if (isAdded()) {
        onVerifyCodeSent(response, phone, isSms);
      }
    }
  }

  /**
   * The type chooses which shared remaining-time field and which runnables are used; it takes the
   * CountDownType values.
   */
  class CodeCountDownTimer extends CountDownTimer {
    private int type;

    public CodeCountDownTimer(long millisInFuture, int type) {
      // Ticks every 990 ms, a little more often than once a second.
      super(millisInFuture, 990);
      this.type = type;
    }

    /**
     * The remaining time is stored in the shared field, and the matching runnable is posted to
     * update the label on the main thread.
     */
    @Override public void onTick(long millisUntilFinished) {
      switch (type) {
        case CountDownType.SMS:
          smsMillisLeft = millisUntilFinished;
          handler.post(smsTickRunnable);
          break;
        case CountDownType.VOICE:
          voiceMillisLeft = millisUntilFinished;
          handler.post(voiceTickRunnable);
          break;
      }
    }

    /**
     * Any type other than SMS is treated as voice here.
     */
    @Override public void onFinish() {
      handler.post(type == CountDownType.SMS ? smsFinishRunnable : voiceFinishRunnable);
    }
  }

  class GraphicVerifyListener implements GraphicVerifyDialog.VerifyCallback {

    private String phone;
    private boolean isSms;

    public GraphicVerifyListener(String phone, boolean isSms) {
      this.phone = phone;
      this.isSms = isSms;
    }

    /**
     * Type 2 submits the typed answer. An empty answer only shows a toast, and true is still
     * returned. Other types return false.
     */
    @Override public boolean onVerify(int type, String code) {
      switch (type) {
        case 2:
          if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastByResId(R.string.input_first);
            return true;
          }
          // Resends the code request with the picture answer; a further error comes back to
          // handleVerifyCodeError.
          requestVerifyCodeWithImage(phone, isSms, code);
          return true;
      }
      return false;
    }

  }

  /**
   * Returns the trimmed number only if it has 11 characters and PhoneValidator accepts it;
   * otherwise it shows a toast and returns null.
   */
  private String validatePhoneNumber() {
    String phoneNumber = etPhoneNumber.getText().toString().trim();
    if (TextUtils.isEmpty(phoneNumber)) {
      ToastUtil.showToastByResId(R.string.please_type_in_registered_phone_number);
    } else if (phoneNumber.length() != 11 || !PhoneValidator.isMobileDigits(phoneNumber)) {
      ToastUtil.showToastByResId(R.string.please_input_right_mobile_number_format);
    } else {
      return phoneNumber;
    }
    return null;
  }

  class FocusChangeListener implements View.OnFocusChangeListener {

    /**
     * Scrolls the logo out of view while an input has focus and back to the top when focus is
     * lost.
     */
    @Override public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
        logoBottom = imgLogo.getVisibility() == View.VISIBLE ? imgLogo.getBottom() : 0;
        ll_root.smoothScrollTo(logoBottom);
        GSLog.trace();
      } else {
        ll_root.smoothScrollTo(0);
      }
    }
  }

  /**
   * onLoginResult is only ever called with true, after a successful login or registration;
   * onCancel is called from close().
   */
  public interface LoginListener {
    void onLoginResult(boolean success);

    void onCancel();
  }

  public void setListener(LoginListener listener) {
    this.listener = listener;
  }

  @Override public void dismiss() {
    // Pending SMS updates and the deferred showWithMode runnable are removed before dismissing.
    handler.removeCallbacks(smsTickRunnable);
    handler.removeCallbacks(smsFinishRunnable);
    if (showRunnable != null) handler.removeCallbacks(showRunnable);
    super.dismiss();
  }

  private void finishWithAnimation(Activity activity) {
    handler.removeCallbacks(smsTickRunnable);
    handler.removeCallbacks(smsFinishRunnable);
    if (showRunnable != null) handler.removeCallbacks(showRunnable);
    // Finishes the host activity instead of dismissing the dialog and plays the login exit
    // animation; the same pending runnables are removed first.
    activity.finish();
    activity.overridePendingTransition(0, R.anim.login_exit);
  }

  @Override public void show(FragmentManager manager, String tag) {
    super.show(manager, tag);
    // A plain show always gives the normal back-arrow behaviour in register mode.
    backArrowMode = false;
  }

  public void showWithMode(final int loginMode, FragmentManager manager, String tag) {
    super.show(manager, tag);
    // The mode is applied from a posted runnable, so it runs on a later main-loop pass after the
    // show has been queued. If the fragment is still not added, setMode only records the mode.
    // Opening in REGISTER also sets backArrowMode, so close() dismisses instead of going back to
    // login.
    showRunnable = new Runnable() {
      @Override public void run() {
        backArrowMode = (loginMode == REGISTER);
        setMode(loginMode);
      }
    };
    handler.post(showRunnable);
  }

  @Override public int show(FragmentTransaction transaction, String tag) {
    int id = super.show(transaction, tag);
    // Like the other show, it resets backArrowMode and returns the back stack id from the
    // transaction.
    backArrowMode = false;
    return id;
  }

  /**
   * Timer types passed to CodeCountDownTimer.
   */
  interface CountDownType {
    int SMS = 0;
    int VOICE = 1;
  }

}
