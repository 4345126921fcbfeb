/*
 * Drives the debug menu, reached through its intent action, and each screen it opens, checking
 * what each screen shows and does. The tests use the row helper Rows and the shared AppTest
 * helpers next(), idle() and await(). Each test opens the menu fresh, taps a row by its first
 * text, and takes the activity that tap started. The host tests point AppPrefs' global host
 * elsewhere and set it back to SERVER before asserting, so the rest of the test reaches the test
 * server. Web bridge methods are called by reflection through call(), and back presses go through
 * back().
 */
package com.solnotor.gezi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitato.lib_core.widget.RowInputView;
import com.solnotor.gezi.ui.activities.debug.AppInfoActivity;
import com.solnotor.gezi.ui.activities.debug.CustomWidgetDebugActivity;
import com.solnotor.gezi.ui.activities.debug.HostSwitchActivity;
import com.solnotor.gezi.ui.activities.debug.WebPageDebugActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AppPrefs;

/** Jobs 64-71: the debug menu of a debug build and the screens it opens. */
public class DebugScreensTest extends AppTest {

    @Test
    public void debugMenuOpensItsScreensAndAppInfo() {
        // On a fresh menu the empty string is a row that shows no text, and the switch row starts
        // off (关).
        Activity menu = openMenu();
        assertEquals(Arrays.asList("切换域名|" + SERVER, "", "应用信息", "web调试", "自定义控件调试", "允许推送通知|关", "清除缓存"),
                Rows.of(menu));
        Rows.tap(menu, "切换域名");
        // next() takes the activity the tap just started, so each tap is checked before the next
        // one.
        assertTrue(next() instanceof HostSwitchActivity);
        Rows.tap(menu, "web调试");
        assertTrue(next() instanceof WebPageDebugActivity);
        Rows.tap(menu, "自定义控件调试");
        assertTrue(next() instanceof CustomWidgetDebugActivity);
        Rows.tap(menu, "应用信息");
        Activity info = next();
        assertTrue(info instanceof AppInfoActivity);
        // The info screen shows the package name, the version name and the internal version code.
        assertEquals(Arrays.asList("包名|com.solnotor.gezi", "版本|1.5.1", "内部版本|10159"), Rows.of(info));
    }

    @Test
    public void notificationSwitchRowTogglesItsPreference() {
        Activity menu = openMenu();
        Rows.tap(menu, "允许推送通知");
        // One tap turns the preference on, and the row's shown state follows without reopening the
        // menu. A second tap turns both back.
        assertTrue(AppPrefs.isDebugNotificationEnabled());
        assertTrue(Rows.of(menu).contains("允许推送通知|开"));
        Rows.tap(menu, "允许推送通知");
        assertFalse(AppPrefs.isDebugNotificationEnabled());
        assertTrue(Rows.of(menu).contains("允许推送通知|关"));
    }

    @Test
    public void hostSwitchLogsOutStoresTheHostAndReturnsToMain() {
        // A registered, logged-in user is needed so the host switch has a session to log out.
        register("13800000000", "abc123");
        login("13800000000", "abc123");
        Rows.tap(openMenu(), "切换域名");
        Activity hosts = next();
        assertTrue(Rows.of(hosts).contains("https://staging.app.example|远程测试服务器"));
        Rows.tap(hosts, "https://staging.app.example");
        // The screen finishes only after the logout reply, so the test waits for it instead of
        // asserting right away.
        await("the logout", hosts::isFinishing);
        assertEquals("https://staging.app.example", AppPrefs.getGlobalHost());
        // The host is put back before anything else, so the logout check and the rest of the test
        // talk to the test server.
        AppPrefs.setGlobalHost(SERVER);
        assertFalse(AppPrefs.isLoggedIn());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.ACTION_MAIN), main.getAction());
        // The main screen is asked to open tab 5 and to reload.
        assertEquals(5, main.getIntExtra("change-tab", 0));
        assertTrue(main.getBooleanExtra("reload", false));
    }

    @Test
    public void hostSwitchStoresTheHostEvenWhenTheOldHostFails() {
        Rows.tap(openMenu(), "切换域名");
        Activity hosts = next();
        // Port 1 on the loopback address has nothing listening, so the logout call fails, yet the
        // new host must still be stored.
        AppPrefs.setGlobalHost("http://127.0.0.1:1");
        Rows.tap(hosts, "https://local.app.example");
        await("the failed logout", () -> "https://local.app.example".equals(AppPrefs.getGlobalHost()));
        AppPrefs.setGlobalHost(SERVER);
        assertEquals("登出失败", ShadowToast.getTextOfLatestToast());
        // After a failed logout the screen stays open and no main screen is started.
        assertFalse(hosts.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webPageDebugLoadsItsPageAndAnswersItsBridge() throws Exception {
        register("13800000000", "abc123");
        Rows.tap(openMenu(), "web调试");
        Activity page = next();
        // The WebView is the first child the page adds to its container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://www.debug-host.example", shadow.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("nativeCommon.popupLoginDialog()"));
        ((TextView) page.findViewById(R.id.web_title)).setText("www.debug-host.example/a");
        page.findViewById(R.id.menu).performClick();
        assertEquals("http://www.debug-host.example/a", shadow.getLastLoadedUrl());

        // The page's script reaches native code through this object. call() finds its methods by
        // name with String parameters.
        Object bridge = shadow.getJavascriptInterface("nativeCommon");
        call(bridge, "openUrl", "http://www.debug-host.example/b");
        assertEquals("打开连接", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
        // the page's script calls from the WebView's own thread: the WebView is left to the UI thread
        FutureTask<Object> script = new FutureTask<>(() -> call(bridge, "openIntent",
                "intent://www.debug-host.example/c#Intent;scheme=http;end", "http://www.debug-host.example/d"));
        new Thread(script).start();
        // get() waits for the bridge call to return and rethrows anything it threw. openIntent
        // answers true once it has started the activity the intent URL names.
        assertEquals(true, script.get());
        assertEquals("http://www.debug-host.example/c", shadowOf(app).getNextStartedActivity().getDataString());
        // Nothing has run on the UI thread yet. History clearing and the fallback URL load happen
        // only once idle() runs its queue.
        assertFalse(shadow.wasClearHistoryCalled());
        idle();
        assertTrue(shadow.wasClearHistoryCalled());
        assertEquals("http://www.debug-host.example/d", shadow.getLastLoadedUrl());
        call(bridge, "loadNewDebugPage");
        // loadNewDebugPage also posts its load, so the queue is run before its data is read.
        idle();
        // loadData reads its text as a URL: a bare # would end the page
        assertTrue(shadow.getLastLoadData().data.contains("<body bgcolor=\"%23"));
        assertFalse(shadow.getLastLoadData().data.contains("#"));

        call(bridge, "popupLoginDialog");
        idle();
        // The bridge shows its login dialog as the latest dialog.
        android.app.Dialog login = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.et_phone_number)).setText("13800000000");
        ((TextView) login.findViewById(R.id.enter_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        await("the login", AppPrefs::isLoggedIn);
        idle();
        // After login a cookie is set for the server's URL.
        assertNotNull(CookieManager.getInstance().getCookie(SERVER));
        // Two history entries let the WebView go back, so the back key steps back in the page
        // instead of closing the screen.
        shadow.pushEntryToHistory("http://www.debug-host.example/d");
        shadow.pushEntryToHistory("http://www.debug-host.example/e");
        back(page);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // close() from the page ends the screen directly.
        call(bridge, "close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void cacheCleanEmptiesTheCaches() throws Exception {
        File junk = new File(app.getCacheDir(), "junk");
        // The 3000 bytes are shown as 3000 / 1024 = 2.93KB, so the total is this file alone.
        Files.write(junk.toPath(), new byte[3000]);
        Rows.tap(openMenu(), "清除缓存");
        Activity clean = next();
        assertEquals("清除全部应用缓存|2.93KB", Rows.of(clean).get(0));
        Rows.tap(clean, "清除全部应用缓存");
        // The right button leaves the cache as it is.
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        assertTrue(junk.exists());
        Rows.tap(clean, "清除全部应用缓存");
        // Tapped again, the row asks for confirmation, and the left button confirms.
        assertEquals("确定清除?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());
        // The row's size is read again after clearing and is down to 0.00B.
        assertEquals("清除全部应用缓存|0.00B", Rows.of(clean).get(0));
    }

    @Test
    public void preferenceViewerRemovesOneOrAllPreferences() {
        Activity menu = openMenu();
        // Turning the switch on makes sure debug_enable_notification is stored, so the viewer has
        // that key to remove.
        Rows.tap(menu, "允许推送通知");
        Rows.tap(menu, "清除缓存");
        Activity clean = next();
        // The count is the number of keys in the preferences at this moment.
        int count = AppPrefs.getPrefs().getAll().size();
        assertTrue(Rows.of(clean).contains("全部应用标记|" + count));
        Rows.tap(clean, "全部应用标记");
        Activity prefs = next();
        assertTrue(Rows.of(prefs).contains("清除全部应用标记|" + count));
        // The viewer cuts long keys and ends them with "...", so the row is found by its cut key.
        // Its last text is the stored value.
        String row = Rows.of(prefs).stream().filter(r -> r.contains(":debug_enable_noti...|")).findFirst().get();
        assertTrue(row.endsWith("|true"));
        // Tapping by the row's first text removes that key, and the clear row's count drops by
        // one.
        Rows.tap(prefs, row.substring(0, row.indexOf('|')));
        assertFalse(AppPrefs.getPrefs().contains("debug_enable_notification"));
        assertTrue(Rows.of(prefs).contains("清除全部应用标记|" + (count - 1)));

        Rows.tap(prefs, "清除全部应用标记");
        // Here the left button confirms. Afterwards only the clear row is left, showing 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
        assertEquals("应用标记已清除", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("清除全部应用标记|0"), Rows.of(prefs));
    }

    @Test
    public void customWidgetPreviewTakesSixDigitsAndBackClosesIt() {
        Rows.tap(openMenu(), "自定义控件调试");
        Activity widgets = next();
        Rows.tap(widgets, "RowInputView");
        ViewGroup preview = (ViewGroup) ((ViewGroup) widgets.findViewById(R.id.fragment_container)).getChildAt(0);
        RowInputView input = (RowInputView) preview.getChildAt(0);
        // Text is fed through the view's InputConnection, as a keyboard would feed it.
        InputConnection typing = input.onCreateInputConnection(new EditorInfo());
        assertTrue(typing.commitText("12", 1));
        // The connection accepts the letter, but the text keeps digits only, so it is dropped.
        assertTrue(typing.commitText("a", 1));
        assertTrue(typing.commitText("3456", 1));
        // With six digits in place, any further digit is refused.
        assertFalse(typing.commitText("7", 1));
        assertEquals("123456", input.getText().toString());

        // The first back removes the preview and leaves the screen open. Only the second back
        // closes it.
        back(widgets);
        assertEquals(0, ((ViewGroup) widgets.findViewById(R.id.fragment_container)).getChildCount());
        assertFalse(widgets.isFinishing());
        back(widgets);
        assertTrue(widgets.isFinishing());
    }

    /** The debug menu: registered for its action, which no code of the app starts. */
    @Test
    public void customWidgetPreviewOutlivesARotation() {
        // The activity is built directly, so the controller can recreate it as a rotation would.
        ActivityController<CustomWidgetDebugActivity> widgets = Robolectric.buildActivity(CustomWidgetDebugActivity.class).setup();
        Rows.tap(widgets.get(), "RowInputView");
        // recreate() destroys and rebuilds the activity, and the preview must come back in the new
        // instance's container.
        ViewGroup preview = (ViewGroup) ((ViewGroup) widgets.recreate().get().findViewById(R.id.fragment_container)).getChildAt(0);
        assertTrue(preview.getChildAt(0) instanceof RowInputView);
    }

    private Activity openMenu() {
        // The activity is started from the application context, so the new-task flag is needed.
        app.startActivity(new Intent(app.getString(R.string.ACTION_DEBUG)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return next();
    }

    private static Object call(Object bridge, String name, String... args) throws Exception {
        // Each argument gets a String type, so only bridge methods whose parameters are all String
        // can be called. With no arguments, the no-argument method is found.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        java.lang.reflect.Method method = bridge.getClass().getMethod(name, types);
        // getMethod finds only public methods, but the declaring class may not be public, and
        // without this step invoke would be refused.
        method.setAccessible(true);
        // The result comes back boxed, e.g. Boolean.TRUE from openIntent.
        return method.invoke(bridge, (Object[]) args);
    }

    private static void back(Activity activity) {
        // Both halves of the key press are sent, because the activity acts on back when the key is
        // released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Work posted while handling back runs before the caller checks.
        idle();
    }
}
