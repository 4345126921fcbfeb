/*
 * Robolectric tests that drive the gesture-lock screen the way a user would, through UserScreens
 * and AppTest. Registration or login is done through the app's dialogs or over http(). Cell
 * sequences are then drawn on the lock's grid, and each test checks the tip text, toasts and
 * dialogs, the gesture kept in AppPrefs, and the one the server returns on a fresh login. Time
 * away from the app is simulated by stopping a SettingActivity controller, advancing the clock and
 * restarting it; the test then looks for a started GestureLockUIActivity. Cells are drawn 0-based
 * but kept 1-based, so drawing 0, 4, 8 is stored as "[1, 5, 9]".
 */
package com.solnotor.gezi.ui.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.GestureLockUIActivity;
import com.solnotor.gezi.ui.activities.card.BindSMSCheckActivity;
import com.solnotor.gezi.ui.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ActionNames;
import unnamed.AppPrefs;
import unnamed.CommonDialog;

/** Jobs 18-20: the gesture password set, asked on return, and managed. */
// the app's absence is timed with System.nanoTime: instrumented, the monitor and the lock read Robolectric's clock (a sandbox
// of their own, whose LibraryLoader leaves the keystore stand-in to the copy AppTest binds)
@Config(instrumentedPackages = {"unnamed.ActivityMonitor", "com.solnotor.gezi.ui.activities.GestureLockUIActivity", "unnamed.LibraryLoader"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureTest extends UserScreens {

    // The lock's grid view; its children are the nine cells, in the order draw() indexes them.
    private static ViewGroup grid(GestureLockUIActivity lock) {
        return lock.findViewById(R.id.gesture_lock);
    }

    // Read from the window's decor view, so the tip is found wherever the lock's layout places it.
    private static String tip(GestureLockUIActivity lock) {
        return text(lock.getWindow().getDecorView(), R.id.tv_tip);
    }

    /** The gesture the server keeps for the user (its login reply), "off" while not switched on. */
    private static String serverGesture() {
        // Each call does a new password login and reads the user object under "data" in the reply,
        // so it reflects what the server holds now, not what the app cached.
        JsonObject user = new JsonParser().parse(http("POST", "/api/v1/auth/login/pass?_method=PUT",
                "{\"username\":\"" + PHONE + "\",\"password\":\"abc123\"}")).getAsJsonObject().getAsJsonObject("data");
        // A gesture that is stored but switched off reads as "off", so a switched-off gesture and
        // no gesture at all compare equal.
        return user.get("open_gesture_pass").getAsBoolean() ? user.get("gesture_password").getAsString() : "off";
    }

    /** Job 18: after registration the new user draws a gesture twice; it is saved on the server and here. */
    @Test
    public void setGestureAfterRegistration() {
        // registerInApp returns once some activity has been started; next() then takes it as the
        // lock page.
        registerInApp();
        GestureLockUIActivity lock = next();
        // The tip asking for the first drawing of a new gesture.
        assertEquals("为了您的账号安全，请绘制手势密码", tip(lock));
        // the grid shows before any touch: across its first cell, the ring stands out from the screen behind it
        View cell = grid(lock).getChildAt(0);
        // The cell's top-left pixel in window coordinates serves as the reference colour of the
        // screen behind the grid.
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        Bitmap screen = shot(lock.getWindow().getDecorView());
        int ring = 0;
        // Samples one horizontal line through the cell's middle and counts pixels that differ from
        // the reference; a ring crossing that line in two places gives a count of at least 2,
        // while an undrawn grid gives 0.
        for (int x = at[0]; x < at[0] + cell.getWidth(); x++) {
            ring += screen.getPixel(x, at[1] + cell.getHeight() / 2) != screen.getPixel(at[0], at[1]) ? 1 : 0;
        }
        assertTrue(ring > 0);
        // Cells 0, 4, 8 form the diagonal from top-left to bottom-right; the first drawing only
        // moves the tip on to the prompt for a second one.
        draw(grid(lock), 0, 4, 8);
        assertEquals("请再次绘制手势密码", tip(lock));
        draw(grid(lock), 0, 4, 8);
        // The save goes to the server before the toast shows, so the test polls rather than
        // checking at once.
        awaitToast("设置手势密码成功");
        // 0-based cells 0, 4, 8 are kept as 1-based "[1, 5, 9]".
        assertEquals("[1, 5, 9]", AppPrefs.getGesturePassword());
        assertEquals("[1, 5, 9]", serverGesture());
        assertTrue(lock.isFinishing());
        // a new user without a safe card is asked to bind one
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(SERVER + "/account/safecard", ((WebRequest) web.getParcelableExtra("web-url")).url);
        assertTrue(web.getBooleanExtra("PAGE_FROM_LOGIN", false));
    }

    /** Job 18's checks: a second drawing unlike the first (3 times: start over; a retry is compared with the first), a failed save, skip. */
    @Test
    public void gestureSetupRefusesMismatches() {
        registerInApp();
        GestureLockUIActivity lock = next();
        // The second drawing differs only in its last cell (7 instead of 8), which counts as a
        // mismatch; the remaining count falls from 2 to 1.
        draw(grid(lock), 0, 4, 8);
        draw(grid(lock), 0, 4, 7);
        assertEquals("与首次绘制不一致，请再次绘制", tip(lock));
        assertEquals("密码不匹配，你还可以输入2次", toast());
        draw(grid(lock), 0, 4, 6);
        assertEquals("密码不匹配，你还可以输入1次", toast());
        draw(grid(lock), 0, 4, 5);
        // On the third mismatch the first drawing is dropped and the tip returns to the
        // first-drawing prompt.
        assertEquals("再次绘制手势密码错误3次\n 请重新绘制", toast());
        assertEquals("为了您的账号安全，请绘制手势密码", tip(lock));
        // the server has lost the session: the gesture drawn again after a mismatch is not kept
        http("GET", "/debug/clear", null);
        // After the reset, 2, 4, 6 becomes the new first drawing. The mismatch 2, 4, 7 leaves two
        // tries, and the matching 2, 4, 6 reaches the save, which the server refuses.
        draw(grid(lock), 2, 4, 6);
        draw(grid(lock), 2, 4, 7);
        assertEquals("密码不匹配，你还可以输入2次", toast());
        draw(grid(lock), 2, 4, 6);
        awaitToast("用户未登录");
        // A save the server refuses keeps nothing locally and leaves the lock open.
        assertNull(AppPrefs.getGesturePassword());
        assertFalse(lock.isFinishing());
        // skipped, by a user no longer new (logged out): the home page
        click(lock, "跳过");
        assertTrue(lock.isFinishing());
        // Tab 0 is read from the home intent's "change-tab" extra, with -1 as the default when the
        // extra is missing.
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("change-tab", -1));
    }

    /** A user with a gesture on a page of the app who leaves it for the home screen and comes back after some minutes. */
    private GestureLockUIActivity comeBackAfter(ActivityController<SettingActivity> page, int minutes) {
        // Pause and stop mark the page as left. For example, 4 minutes become 240000 ms of clock
        // time, then restart through resume brings it back. idle() lets any lock the return
        // triggers be started before the check.
        page.pause().stop();
        advance(minutes * 60_000L);
        page.restart().start().resume();
        idle();
        // peek, not get, leaves the intent queued so next() can still take the lock. The method
        // returns null when nothing was started or when another screen was.
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(GestureLockUIActivity.class.getName()) ? next() : null;
    }

    private ActivityController<SettingActivity> userWithGesture() {
        // The gesture is set and switched on over the profile API before the login, so the login
        // that follows sees a user with gesture "[1, 5, 9]".
        register(PHONE, "abc123");
        http("POST", "/api/v1/user/profile?_method=PUT", "{\"gesture_password\":\"[1, 5, 9]\",\"open_gesture_pass\":true}");
        login(PHONE, "abc123");
        // setup() runs create, start and resume, leaving the settings page in the foreground as
        // the page the user leaves.
        return Robolectric.buildActivity(SettingActivity.class, new Intent(ActionNames.actionSetting)).setup();
    }

    /** Job 19: back after more than 3 minutes, the user draws the gesture to go on; sooner, nothing is asked. */
    @Test
    public void lockOnReturn() {
        ActivityController<SettingActivity> page = userWithGesture();
        // Two minutes is under the lock's threshold, so nothing is started.
        assertNull(comeBackAfter(page, 2));
        // Each absence is measured from its own stop, so the 2 minutes before do not add to these
        // 4.
        GestureLockUIActivity lock = comeBackAfter(page, 4);
        // The tip shows PHONE 13800001111 with its middle four digits hidden: the first three and
        // last four stay visible.
        assertEquals("欢迎您，138****1111", tip(lock));
        // Back on the lock sends the user to the launcher through a HOME-category intent and keeps
        // the lock alive.
        lock.onBackPressed();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());
        assertFalse(lock.isFinishing());
        // the page under the lock comes back once it is drawn, however long the lock waited
        page.pause();
        advance(4 * 60_000L);
        draw(grid(lock), 0, 4, 8);
        assertTrue(lock.isFinishing());
        page.resume();
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** Job 19's failures: wrong gestures are counted, the 5th logs out; "忘记手势密码" logs out too; both offer login. */
    @Test
    public void lockFailures() {
        ActivityController<SettingActivity> page = userWithGesture();
        GestureLockUIActivity lock = comeBackAfter(page, 4);
        // The wrong gesture 0, 1, 2 (the top row) against the stored diagonal; the remaining count
        // goes 4, 3, 2, 1.
        for (int left = 4; left > 0; left--) {
            draw(grid(lock), 0, 1, 2);
            assertEquals("密码错误，你还可以输入" + left + "次", toast());
        }
        // The fifth wrong drawing switches the gesture off, logs out and shows the dialog instead
        // of a toast.
        draw(grid(lock), 0, 1, 2);
        assertEquals("你连续5次输错手势密码，密码已关闭，请重新登录", dialogMessage());
        assertFalse(AppPrefs.isLoggedIn());
        click(dialog(CommonDialog.class), "重新登录");
        // The login dialog is a LoginFragment tagged "login" on the lock itself, so its dialog
        // window is searched rather than the activity's.
        View login = ((LoginFragment) lock.getFragmentManager().findFragmentByTag("login")).getDialog().getWindow().getDecorView();
        type(login, R.id.et_phone_number, PHONE);
        type(login, R.id.enter_password, "abc123");
        press(login, R.id.btn_login);
        // A successful login finishes the lock, and the gesture comes back from the server into
        // AppPrefs.
        await("the login", () -> lock.isFinishing());
        assertEquals("[1, 5, 9]", AppPrefs.getGesturePassword());
        GestureLockUIActivity again = comeBackAfter(page, 4);
        // "忘记手势密码" on a later lock logs out straight away and shows the same login fragment.
        click(again, "忘记手势密码");
        assertFalse(AppPrefs.isLoggedIn());
        assertTrue(again.getFragmentManager().findFragmentByTag("login").isAdded());
    }

    /** The gesture manager, opened from the password hub's "手势密码" row. */
    private ActivityController<GesturePasswordManagerActivity> manager() {
        // Robolectric records started activities without launching them, so the hub comes from
        // next() and the manager is built from the intent the hub's row started.
        click(settings(), "密码管理");
        PasswordManagerActivity hub = next();
        click(hub, "手势密码");
        return Robolectric.buildActivity(GesturePasswordManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static View gestureSwitch(GesturePasswordManagerActivity manager) {
        return manager.findViewById(R.id.gesture_toggle);
    }

    /** Job 20: the switch turns the gesture on (set) and off (old one drawn); "修改" draws the old one, then a new one (a short second drawing aside). */
    @Test
    public void manageGesture() {
        register(PHONE, "abc123");
        login(PHONE, "abc123");
        ActivityController<GesturePasswordManagerActivity> manager = manager();
        // With no gesture yet, the "修改" row is hidden, and shown() treats hidden text as absent.
        assertFalse(shown(manager.get(), "修改"));
        tap(gestureSwitch(manager.get()));
        GestureLockUIActivity set = next();
        // Two cells are refused with a toast about the three-cell minimum, and the lock stays on
        // the first drawing.
        draw(grid(set), 0, 4);
        assertEquals("密码长度最短为3位", toast());
        draw(grid(set), 0, 4, 8);
        draw(grid(set), 0, 4, 8);
        await("the saved gesture", () -> set.isFinishing());
        // Pause and resume make the manager show the new state, with the "修改" row now visible.
        manager.pause().resume();
        click(manager.get(), "修改");
        GestureLockUIActivity modify = next();
        assertEquals("请绘制原手势密码进行确认", tip(modify));
        // The old gesture is confirmed first, then the tip switches to drawing a new one.
        draw(grid(modify), 0, 4, 8);
        assertEquals("为了您的账号安全，请绘制手势密码", tip(modify));
        draw(grid(modify), 2, 4, 6);
        // a second drawing too short: the next one is still compared with the first
        draw(grid(modify), 2, 4);
        assertEquals("密码长度最短为3位", toast());
        draw(grid(modify), 2, 4, 6);
        await("the saved gesture", () -> modify.isFinishing());
        assertEquals("[3, 5, 7]", AppPrefs.getGesturePassword());
        assertEquals("[3, 5, 7]", serverGesture());
        manager.pause().resume();
        // Switching off asks for the current gesture; drawing it clears the local copy.
        tap(gestureSwitch(manager.get()));
        GestureLockUIActivity off = next();
        draw(grid(off), 2, 4, 6);
        assertTrue(off.isFinishing());
        assertNull(AppPrefs.getGesturePassword());
        manager.pause().resume();
        assertFalse(shown(manager.get(), "修改"));
    }

    /** Job 20's forgotten old gesture: a wrong one offers the phone check (type 17), which leads to a new gesture; Back there closes. */
    @Test
    public void forgottenOldGesture() {
        register(PHONE, "abc123");
        http("POST", "/api/v1/user/profile?_method=PUT", "{\"gesture_password\":\"[1, 5, 9]\",\"open_gesture_pass\":true}");
        login(PHONE, "abc123");
        // Moves the server's clock on 61 seconds, more than the 60-second resend countdown the SMS
        // page shows, so a new code may be sent.
        http("POST", "/stub/clock?advance=61", "");
        ActivityController<GesturePasswordManagerActivity> manager = manager();
        click(manager.get(), "修改");
        GestureLockUIActivity modify = next();
        click(modify, "忘记原手势密码");
        // The intent with its request code is kept so receiveResult can later hand the SMS page's
        // result back to the lock.
        Intent check = shadowOf(modify).getNextStartedActivityForResult().intent;
        BindSMSCheckActivity sms = next();
        // "sms-type" 17 is the check this path asks for; 0 is only the default when the extra is
        // missing.
        assertEquals(17, check.getIntExtra("sms-type", 0));
        awaitToast(app.getString(R.string.sms_code_has_been_send));
        // The first code is kept so the later wait can tell that a new code has arrived.
        String first = smsCode(PHONE);
        sms.onBackPressed();
        // Back on the SMS page ends the check with whatever result code that page set, and the
        // lock closes on receiving it.
        shadowOf(modify).receiveResult(check, shadowOf(sms).getResultCode(), null);
        assertTrue(modify.isFinishing());
        http("POST", "/stub/clock?advance=61", "");
        click(manager.get(), "修改");
        GestureLockUIActivity again = next();
        // A single wrong old gesture is enough to bring up the dialog offering the phone check.
        draw(grid(again), 0, 1, 2);
        assertEquals("原手势密码验证失效\n是否进行手机验证", dialogMessage());
        click(dialog(CommonDialog.class), "手机验证");
        check = shadowOf(again).getNextStartedActivityForResult().intent;
        BindSMSCheckActivity phone = next();
        // Waits both for the resend countdown and for a code that differs from the first one.
        await("the code", () -> shown(phone, "60秒后重新发送") && !smsCode(PHONE).equals(first));
        type(phone.getWindow().getDecorView(), R.id.sms_code, smsCode(PHONE));
        click(phone, "下一步");
        await("the check", () -> phone.isFinishing());
        // After a successful check, the lock moves on to drawing a new gesture.
        shadowOf(again).receiveResult(check, shadowOf(phone).getResultCode(), null);
        assertEquals("为了您的账号安全，请绘制手势密码", tip(again));
        // Cells 3, 4, 5 are the middle row, kept as "[4, 5, 6]".
        draw(grid(again), 3, 4, 5);
        draw(grid(again), 3, 4, 5);
        awaitToast("设置手势密码成功");
        assertEquals("[4, 5, 6]", serverGesture());
    }
}
