/*
 * Checks the account flows on the settings screen's login and register dialog and on the password
 * screens. Each user is made on the server at SERVER, and the app's state is read from AppPrefs.
 * The server's clock is moved through /stub/clock and the local one through advance; both must
 * move where a 60-second resend wait or a half-hour check expiry is tested. The /stub/captcha
 * endpoint and smsCode supply the answers a user would read from the picture or the SMS. passCheck
 * is the SMS check shared by the two forgotten-password tests, and it returns the reset page it
 * opens.
 */
package com.solnotor.gezi.ui.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.GestureLockUIActivity;
import com.solnotor.gezi.ui.activities.card.BindSMSCheckActivity;
import com.solnotor.gezi.ui.activities.dialog.LoginAssistantDialog;

import org.junit.Test;

import unnamed.AppPrefs;
import unnamed.CommonDialog;
import unnamed.GraphicVerifyDialog;
import unnamed.PageRouter;

/** Jobs 8-17: login, registration, captcha, forgotten/changed/pay passwords, logout, customer service, password hub. */
public class AccountTest extends UserScreens {

    /** Job 8: a registered user logs in by password; the session is stored and settings show the user. */
    @Test
    public void loginByPassword() {
        register(PHONE, "abc123");
        // The gesture password is stored in the server profile before the login, so the login can
        // be seen copying it into AppPrefs.
        http("POST", "/api/v1/user/profile?_method=PUT", "{\"gesture_password\":\"[1, 5, 9]\",\"open_gesture_pass\":true}");
        SettingActivity settings = settings();
        View login = loginDialog(settings);
        type(login, R.id.et_phone_number, PHONE);
        type(login, R.id.enter_password, "abc123");
        press(login, R.id.btn_login);
        awaitToast("登录成功");
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals(PHONE, AppPrefs.getPhoneNumber());
        // This value comes from the server's profile, not from anything typed.
        assertEquals("[1, 5, 9]", AppPrefs.getGesturePassword());
        assertTrue(AppPrefs.isNewUser());
        assertFalse(login.isShown());
        // Settings reload after the login; the logout row appears only for a logged-in user.
        await("the user's settings", () -> shown(settings, "退出登录"));
    }

    /** Job 8's checks: the button waits for 11 digits and 6 characters, symbols are refused, server refusals. */
    @Test
    public void loginRefusesWrongInput() {
        register(PHONE, "abc123");
        View login = loginDialog(settings());
        type(login, R.id.et_phone_number, PHONE);
        type(login, R.id.enter_password, "abc12");
        // Five characters keep the button disabled; six are needed.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.enter_password, "abc#123");
        // A symbol makes the field refuse the input, so the field ends up empty.
        assertEquals("", text(login, R.id.enter_password));
        type(login, R.id.enter_password, "abc124");
        // A phone number is stored beforehand to show that the refused login clears it.
        AppPrefs.setPhoneNumber(PHONE);
        press(login, R.id.btn_login);
        awaitToast("手机号码与密码不匹配");
        assertNull(AppPrefs.getPhoneNumber());
        // an unknown number: the server's answer, and a way to register with it
        type(login, R.id.et_phone_number, "13900002222");
        press(login, R.id.btn_login);
        assertEquals("用户不存在，请先注册", dialogMessage());
        // The dialog's register choice switches the same login dialog to register mode and keeps
        // the typed number.
        click(dialog(CommonDialog.class), "新用户注册");
        assertEquals("注册", text(login, R.id.btn_login));
        assertEquals("13900002222", text(login, R.id.et_phone_number));
    }

    /** Job 9: a new user asks for an SMS code, registers with it, is logged in and sent to set a gesture. */
    @Test
    public void registerWithAnSmsCode() {
        View register = registerInApp();
        // registerInApp leaves the SMS countdown running at its full 60 seconds.
        assertEquals("60秒后重新发送", text(register, R.id.verity_code));
        Intent gesture = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureLockUIActivity.class.getName(), gesture.getComponent().getClassName());
        // These are the values the registration passes to the gesture screen: LockMode 1 and
        // page-refer 3.
        assertEquals(1, gesture.getIntExtra("LockMode", 0));
        assertEquals(3, gesture.getIntExtra("page-refer", 0));
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals(PHONE, AppPrefs.getPhoneNumber());
        assertTrue(AppPrefs.isNewUser());
    }

    /** Job 9's checks: a code is needed, codes wait 60 s (the server's remaining seconds), a taken number. */
    @Test
    public void registrationRefusesWrongInput() {
        View register = registerDialog(settings());
        // With no number yet, asking for a code is refused with a toast.
        press(register, R.id.verity_code);
        assertEquals(app.getString(R.string.please_type_in_registered_phone_number), toast());
        // Ten digits fail the format check.
        type(register, R.id.et_phone_number, "1380000111");
        press(register, R.id.verity_code);
        assertEquals(app.getString(R.string.please_input_right_mobile_number_format), toast());
        type(register, R.id.et_phone_number, PHONE);
        press(register, R.id.voice_verify);
        awaitToast(app.getString(R.string.voice_code_has_been_send));
        type(register, R.id.enter_password, "abc123");
        // A password without a code keeps the submit button disabled.
        assertFalse(register.findViewById(R.id.btn_login).isEnabled());
        // back to login and into register again: the buttons are free, the server is not
        press(register, R.id.img_close);
        click(register, "新用户注册");
        type(register, R.id.et_phone_number, PHONE);
        // 30 s pass on both clocks: the voice code was sent at 0 and is asked again at 30, so the
        // server answers with 60 − 30 = 30 seconds left, and the button counts down from that. The
        // pattern accepts 20 to 30, allowing for the real time the test takes.
        advance(30_000);
        http("POST", "/stub/clock?advance=30", "");
        press(register, R.id.voice_verify);
        awaitToast("请不要在60秒内连续发送验证码");
        assertTrue(text(register, R.id.voice_verify).matches("(2\\d|30)秒后重新发送"));
        // someone registers the number meanwhile
        type(register, R.id.enter_verify_code, smsCode(PHONE));
        register(PHONE, "xyz789");
        type(register, R.id.enter_password, "abc123");
        press(register, R.id.btn_login);
        assertEquals("此手机号码已经注册，直接登录?", dialogMessage());
        click(dialog(CommonDialog.class), "直接登录");
        // 直接登录 switches the dialog to login mode and keeps the number.
        assertEquals("登录", text(register, R.id.btn_login));
        assertEquals(PHONE, text(register, R.id.et_phone_number));
    }

    /** Job 10: from the fourth code in an hour the server asks for the picture's text first. */
    @Test
    public void captchaBeforeTheFourthCode() {
        View register = registerDialog(settings());
        type(register, R.id.et_phone_number, PHONE);
        // The first two codes: SMS, then voice.
        press(register, R.id.verity_code);
        awaitToast(app.getString(R.string.sms_code_has_been_send));
        press(register, R.id.voice_verify);
        awaitToast(app.getString(R.string.voice_code_has_been_send));
        // 61 s on both clocks lets the third code past the 60-second wait; the fourth code within
        // the hour brings up the picture.
        http("POST", "/stub/clock?advance=61", "");
        advance(61_000);
        press(register, R.id.verity_code);
        awaitToast(app.getString(R.string.sms_code_has_been_send));
        press(register, R.id.voice_verify);
        Dialog captcha = dialog(GraphicVerifyDialog.class);
        click(captcha, "确定");
        // An empty answer is refused before anything is sent.
        assertEquals(app.getString(R.string.input_first), toast());
        type(captcha.getWindow().getDecorView(), R.id.dialog_input, "zzzz");
        click(captcha, "确定");
        awaitToast("图形验证码错误");
        assertTrue(captcha.isShowing());
        // a new picture (each picture has its text)
        ImageView picture = captcha.findViewById(R.id.dialog_image);
        await("the picture", () -> picture.getDrawable() != null);
        // The stub returns the text of the current picture for this number.
        String answer = new JsonParser().parse(http("GET", "/stub/captcha?phone_number=" + PHONE, null)).getAsJsonObject()
                .getAsJsonObject("data").get("text").getAsString();
        type(captcha.getWindow().getDecorView(), R.id.dialog_input, answer);
        click(captcha, "确定");
        awaitToast(app.getString(R.string.voice_code_has_been_send));
        assertFalse(captcha.isShowing());
    }

    /** The user's phone passes the forgotten-password SMS check with the code it got; the reset page follows. */
    private ResetPassword passCheck(BindSMSCheckActivity check) {
        type(check.getWindow().getDecorView(), R.id.phone_number, PHONE);
        click(check, app.getString(R.string.get_message_code));
        awaitToast(app.getString(R.string.sms_code_has_been_send));
        // The code is read only after the send toast, so that it exists by then; the check
        // finishes itself when it opens the reset page.
        type(check.getWindow().getDecorView(), R.id.sms_code, smsCode(PHONE));
        click(check, "下一步");
        await("the next page", () -> check.isFinishing());
        return next();
    }

    /** Job 11: a forgotten password is reset after the SMS check; the user is logged in with it. */
    @Test
    public void forgottenPasswordResetBySms() {
        register(PHONE, "abc123");
        // Moves the server's clock past its 60-second wait between codes before passCheck asks for
        // one.
        http("POST", "/stub/clock?advance=61", "");
        SettingActivity settings = settings();
        View login = loginDialog(settings);
        click(login, "忘记密码");
        // Robolectric does not deliver activity results itself, so the request is kept here and
        // the result is handed back by receiveResult below.
        Intent forgot = shadowOf(settings).getNextStartedActivityForResult().intent;
        BindSMSCheckActivity check = next();
        assertTrue(shown(check, "验证手机号码"));
        ResetPassword reset = passCheck(check);
        assertTrue(shown(reset, "重新设置登录密码"));
        // The reset page refuses symbols, as the login dialog does.
        type(reset.getWindow().getDecorView(), R.id.login_password, "xy#7#9");
        assertEquals("", text(reset.getWindow().getDecorView(), R.id.login_password));
        type(reset.getWindow().getDecorView(), R.id.login_password, "xyz789");
        click(reset, "确定");
        awaitToast("登录密码修改成功");
        assertTrue(AppPrefs.isLoggedIn());
        assertEquals(PHONE, AppPrefs.getPhoneNumber());
        Intent home = shadowOf(app).getNextStartedActivity();
        // Success opens the home tab, tab 0, with a reload.
        assertEquals(0, home.getIntExtra("change-tab", -1));
        assertTrue(home.getBooleanExtra("reload", false));
        // the result reaches the login dialog, which closes
        shadowOf(settings).receiveResult(forgot, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        idle();
        assertFalse(login.isShown());
    }

    /** Job 11's failures: an unregistered number goes back to register with it; a stale check asks for a new one. */
    @Test
    public void forgottenPasswordFailures() {
        register(PHONE, "abc123");
        // The same clock step as in forgottenPasswordResetBySms.
        http("POST", "/stub/clock?advance=61", "");
        SettingActivity settings = settings();
        View login = loginDialog(settings);
        click(login, "忘记密码");
        Intent forgot = shadowOf(settings).getNextStartedActivityForResult().intent;
        BindSMSCheckActivity check = next();
        type(check.getWindow().getDecorView(), R.id.phone_number, "13900002222");
        click(check, app.getString(R.string.get_message_code));
        // An unregistered number gets a dialog instead of a code.
        assertEquals("此手机号码尚未注册，\n立即注册?", dialogMessage());
        click(dialog(CommonDialog.class), "立即注册");
        assertTrue(check.isFinishing());
        // The check's result is handed back by hand; the login dialog turns to register mode with
        // that number.
        shadowOf(settings).receiveResult(forgot, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        idle();
        assertEquals("注册", text(login, R.id.btn_login));
        assertEquals("13900002222", text(login, R.id.et_phone_number));
        // a check passed over half an hour ago no longer resets the password
        app.startActivity(forgot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        BindSMSCheckActivity again = next();
        ResetPassword reset = passCheck(again);
        // 1900 s is past half an hour (1800 s) on the server's clock, so the passed check expires
        // before the new password is sent.
        http("POST", "/stub/clock?advance=1900", "");
        type(reset.getWindow().getDecorView(), R.id.login_password, "xyz789");
        click(reset, "确定");
        assertEquals("验证已失效，请重新获取验证码", dialogMessage());
        click(dialog(CommonDialog.class), "继续设置");
        Intent retry = shadowOf(app).getNextStartedActivity();
        assertEquals(BindSMSCheckActivity.class.getName(), retry.getComponent().getClassName());
        // The retry opens a new check with sms-type 5 and closes the reset page.
        assertEquals(5, retry.getIntExtra("sms-type", 0));
        assertTrue(reset.isFinishing());
    }

    /** Job 12 (from job 17's hub): the login password is changed after the old one is checked. */
    @Test
    public void changeLoginPassword() {
        register(PHONE, "abc123");
        login(PHONE, "abc123");
        click(settings(), "密码管理");
        PasswordManagerActivity hub = next();
        click(hub, "登录密码");
        ChangePasswordActivity change = next();
        View page = change.getWindow().getDecorView();
        type(page, R.id.old_password_input, "abc123");
        type(page, R.id.new_password_input, "abc#123");
        assertEquals("", text(page, R.id.new_password_input));
        // Any symbol clears the new password, whether there is one or several.
        type(page, R.id.new_password_input, "a#b#c123");
        assertEquals("", text(page, R.id.new_password_input));
        type(page, R.id.new_password_input, "abc12");
        assertFalse(page.findViewById(R.id.commit_pwd).isEnabled());
        type(page, R.id.new_password_input, "abc123");
        click(change, "确定");
        // A new password equal to the old one is refused before anything is sent.
        assertEquals("新密码不可与原密码一致", toast());
        type(page, R.id.old_password_input, "abc124");
        type(page, R.id.new_password_input, "xyz789");
        click(change, "确定");
        // A wrong old password is refused by the server.
        awaitToast("密码验证错误");
        type(page, R.id.old_password_input, "abc123");
        click(change, "确定");
        awaitToast("登录密码修改成功");
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());
        // The new password must now work for a login on the server.
        http("POST", "/api/v1/auth/login/pass?_method=PUT", "{\"username\":\"" + PHONE + "\",\"password\":\"xyz789\"}");
    }

    /** Job 13: after the SMS check (type 7) the pay password is typed twice and set; the hub hears of it. */
    @Test
    public void setPayPassword() {
        register(PHONE, "abc123");
        login(PHONE, "abc123");
        http("POST", "/stub/clock?advance=61", "");
        click(settings(), "密码管理");
        PasswordManagerActivity hub = next();
        // the page's "set pay password" link; the code sent on opening fails (no network): it can be asked again
        AppPrefs.setGlobalHost("http://127.0.0.1:1");
        PageRouter.openSmsVerification();
        BindSMSCheckActivity check = next();
        // The check shows the stored number with its middle digits masked.
        assertTrue(shown(check, "请输入手机138****1111收到的短信验证码"));
        await("the failed send", () -> shown(check, app.getString(R.string.get_message_code)));
        AppPrefs.setGlobalHost(SERVER);
        click(check, app.getString(R.string.get_message_code));
        awaitToast(app.getString(R.string.sms_code_has_been_send));
        type(check.getWindow().getDecorView(), R.id.sms_code, smsCode(PHONE));
        click(check, "下一步");
        await("the next page", () -> check.isFinishing());
        ResetTransPassword pay = next();
        View digits = pay.findViewById(R.id.trans_password);
        // keys types each digit into the six-digit box; a complete first entry switches the tip to
        // the repeat prompt.
        keys(digits, "123456");
        assertEquals(app.getString(R.string.app_repeat_tips04), text(pay.getWindow().getDecorView(), R.id.trans_tip));
        keys(digits, "123457");
        // A different second entry is refused and the page starts again from the first entry, so
        // two more entries follow.
        assertEquals("两次输入不一致,请重新输入", toast());
        assertEquals(app.getString(R.string.app_tips04), text(pay.getWindow().getDecorView(), R.id.trans_tip));
        keys(digits, "123456");
        keys(digits, "123456");
        click(pay, "确定");
        awaitToast("支付密码设置成功");
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The hub reloads on the result, and the pay password row no longer reads 未设置.
        await("the hub's reload", () -> shown(hub, "修改") && !shown(hub, "未设置"));
    }

    /** Job 14: "退出登录" on settings, confirmed, ends the session and goes to the home page. */
    @Test
    public void logout() {
        register(PHONE, "abc123");
        login(PHONE, "abc123");
        SettingActivity settings = settings();
        await("the user's rows", () -> shown(settings, "退出登录"));
        click(settings, "退出登录");
        assertEquals("确定要安全退出吗?", dialogMessage());
        // Cancel leaves the session in place.
        click(dialog(CommonDialog.class), "取消");
        assertTrue(AppPrefs.isLoggedIn());
        click(settings, "退出登录");
        click(dialog(CommonDialog.class), "确定");
        await("the logout", () -> settings.isFinishing());
        assertFalse(AppPrefs.isLoggedIn());
        assertNull(AppPrefs.getPhoneNumber());
        Intent home = shadowOf(app).getNextStartedActivity();
        // Logout opens home with tab 5 and a reload; MainScreenTest shows that tab 5 drops the
        // assets page.
        assertEquals(5, home.getIntExtra("change-tab", -1));
        assertTrue(home.getBooleanExtra("reload", false));
    }

    /** Job 15: a reply saying the session is gone (1004) logs the app out. */
    @Test
    public void lostSessionLogsOut() {
        register(PHONE, "abc123");
        login(PHONE, "abc123");
        click(settings(), "密码管理");
        PasswordManagerActivity hub = next();
        click(hub, "登录密码");
        ChangePasswordActivity change = next();
        // The server drops its sessions, so the next request gets the 1004 reply.
        http("GET", "/debug/clear", null);
        type(change.getWindow().getDecorView(), R.id.old_password_input, "abc123");
        type(change.getWindow().getDecorView(), R.id.new_password_input, "xyz789");
        click(change, "确定");
        // On that reply the app logs out and clears the stored number.
        awaitToast("用户未登录");
        assertFalse(AppPrefs.isLoggedIn());
        assertNull(AppPrefs.getPhoneNumber());
    }

    /** Job 16: "联系客服" offers a call (the dialer) and the online chat, which cannot be reached here. */
    @Test
    public void customerService() {
        SettingActivity settings = settings();
        click(loginDialog(settings), "联系客服");
        Dialog service = dialog(LoginAssistantDialog.class);
        click(service, "在线客服");
        // The chat cannot be reached, so only a toast shows and the dialog stays open.
        assertEquals("暂时连接不上客服,请稍后再试", toast());
        assertTrue(service.isShowing());
        click(service, "电话客服");
        assertFalse(service.isShowing());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The call goes through a chooser titled 联系客服 that wraps a dial intent, so nothing is
        // dialled without the user.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("联系客服", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    /** Job 17: the password hub shows the user's password rows; the pay password needs a safe card first. */
    @Test
    public void passwordHub() {
        register(PHONE, "abc123");
        login(PHONE, "abc123");
        click(settings(), "密码管理");
        PasswordManagerActivity hub = next();
        // For a new user, 修改 is the login password row and 未设置 is the pay password row.
        assertTrue(shown(hub, "修改"));
        assertTrue(shown(hub, "未设置"));
        click(hub, "支付密码");
        // Without a bound safe card, the pay password row asks the user to bind one first.
        assertEquals("你还未绑定安全卡\n要先绑卡才可以设置支付密码", dialogMessage());
        click(dialog(CommonDialog.class), "去绑定");
        // 去绑定 opens the safe card page as a web page on the server.
        assertEquals(SERVER + "/account/safecard", ((WebRequest) shadowOf(app).getNextStartedActivity().getParcelableExtra("web-url")).url);
        click(hub, "手势密码");
        assertEquals(GesturePasswordManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
