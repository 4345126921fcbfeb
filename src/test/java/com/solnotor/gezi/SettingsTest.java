/*
 * Walks the settings hub as a guest, as an unverified user and as a verified user. It also covers
 * the profile, the avatar flow from permission to upload, the about page and the pages behind it.
 * Accounts are made on the test server through register(), the http() calls and login(), and
 * openSettings() opens the hub from the main screen. The avatar tests answer the gallery's query
 * with their own content provider and run the crop screen directly, feeding each result back to
 * the hub with receiveResult. Helpers read the started web page, the header's avatar view and the
 * bitmap it shows.
 */
package com.solnotor.gezi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.card.CardListActivity;
import com.solnotor.gezi.ui.activities.setting.ProfileActivity;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPrefs;
import unnamed.CheckedBorderDrawable;
import unnamed.ShapedDrawable;

/** Jobs 21-25: the settings hub, the profile, the avatar, the about page and the pages it opens. */
public class SettingsTest extends AppTest {
    private static final String PHONE = "13800000000";
    /**
     * The two storage permissions, in the order the avatar tap asks for them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void guestHubLogsInAndShowsTheUser() {
        // The account exists but nobody is logged in, so the hub shows its guest rows.
        register(PHONE, "abc123");
        Activity settings = openSettings();
        assertEquals(Arrays.asList("登录/注册", "我的金豆|0金豆", "常见问题", "联系客服|09:30-18:30(工作日)", "关于我们"), Rows.of(settings));
        Rows.tap(settings, "我的金豆");
        // Even for a guest, the gold row opens its web page.
        assertEquals(SERVER + "/jifen/index", startedPage().url);
        settings.findViewById(R.id.setting_sign_in_button).performClick();
        idle();
        // The login dialog lives in a DialogFragment tagged login.
        Dialog login = ((DialogFragment) settings.getFragmentManager().findFragmentByTag("login")).getDialog();
        ((TextView) login.findViewById(R.id.et_phone_number)).setText(PHONE);
        ((TextView) login.findViewById(R.id.enter_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // The rows change once the login reply is back: the phone number goes on top and logging
        // out goes last.
        await("the user's rows", () -> Rows.of(settings).get(0).equals(PHONE));
        assertEquals("退出登录", Rows.of(settings).get(Rows.of(settings).size() - 1));
    }

    @Test
    public void hubShowsTheVerifiedUserAndTheProfileMasksTheIdNumber() {
        register(PHONE, "abc123");
        // Verifying the account and then opening it with the SMS code gives a real name and one
        // bound card.
        String account = data(http("POST", "/api/v1/user/account/auth", "{\"bank_account\":\"6222020000000000001\","
                + "\"name\":\"张三\",\"id_number\":\"110101199003071233\",\"phone\":\"" + PHONE + "\"}")).get("account_id").getAsString();
        http("POST", "/api/v1/user/account/open", "{\"account_id\":\"" + account + "\",\"sms_code\":\"" + smsCode(PHONE) + "\"}");
        login(PHONE, "abc123");
        Activity settings = openSettings();
        assertEquals(Arrays.asList("张三", "个人信息", "安全卡|已绑定1张卡", "密码管理", "风险测评|未评测", "我的金豆|0金豆",
                "常见问题", "联系客服|09:30-18:30(工作日)", "关于我们", "退出登录"), Rows.of(settings));
        Rows.tap(settings, "安全卡");
        assertEquals(CardListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Rows.tap(settings, "风险测评");
        // The risk survey is started for a result, unlike the other pages.
        ShadowActivity.IntentForResult risk = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SERVER + "/account/risk?risk_ability=0", ((WebRequest) risk.intent.getParcelableExtra("web-url")).url);

        Rows.tap(settings, "个人信息");
        Activity profile = next();
        // The 18-digit ID number keeps its first 10 and last 2 digits and masks the 6 between
        // them.
        assertEquals(Arrays.asList("手机号码|" + PHONE, "实名认证|已认证", "姓名|张三", "身份证号|1101011990******33", "我的二维码"), Rows.of(profile));
        Rows.tap(profile, "我的二维码");
        assertEquals(SERVER + "/invite/invite", startedPage().url);
    }

    @Test
    public void unverifiedUserHubAndProfileAndAProfileWithoutUser() {
        register(PHONE, "abc123");
        login(PHONE, "abc123");
        Activity settings = openSettings();
        assertEquals(Arrays.asList(PHONE, "个人信息", "安全卡|未绑定", "密码管理", "风险测评|未评测"), Rows.of(settings).subList(0, 5));
        // With the new-user flag set, the card row opens the safe-card web page and clears the
        // flag.
        AppPrefs.setNewUser(true);
        Rows.tap(settings, "安全卡");
        assertEquals(SERVER + "/account/safecard", startedPage().url);
        assertFalse(AppPrefs.isNewUser());
        Rows.tap(settings, "个人信息");
        // Without verification, the profile shows no name or ID rows.
        assertEquals(Arrays.asList("手机号码|" + PHONE, "实名认证|未认证", "我的二维码"), Rows.of(next()));

        // Started with no intent data, the profile closes itself at once.
        Activity empty = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        register(PHONE, "abc123");
        login(PHONE, "abc123");
        Activity settings = openSettings();
        avatar(settings).performClick();
        // The tap asks for both storage permissions before opening the gallery.
        assertArrayEquals(STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        grant(STORAGE);
        // Both results are 0, which is PERMISSION_GRANTED, so the pick intent goes out.
        settings.onRequestPermissionsResult(1, STORAGE, new int[2]);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The gallery answers with the path of a 600x500 picture.
        gallery(picture().getPath());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent cropping = shadowOf(app).getNextStartedActivity();
        // The crop screen runs from the intent the hub started, so it writes to that intent's
        // output file.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        // The done click is repeated until the crop screen finishes.
        await("the crop", () -> crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && crop.isFinishing());
        File cropped = new File(((Uri) cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap square = BitmapFactory.decodeStream(new FileInputStream(cropped));
        // The 600x500 picture comes back as a 400x400 square.
        assertEquals(400, square.getWidth());
        assertEquals(400, square.getHeight());
        shadowOf(settings).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        await("the upload", () -> AppPrefs.getAvatar() != null);
        // The stored avatar matches what the server now returns for the profile.
        assertEquals(data(http("GET", "/api/v1/user/profile", null)).getAsJsonObject("user_info").get("avatar").getAsString(), AppPrefs.getAvatar());
        // the upload's progress reaches 100 percent
        assertTrue(ShadowLog.getLogsForTag("GSLog").stream().anyMatch(log -> log.msg.equals("progress:100")));
        // The cropped file is deleted once it has been uploaded.
        assertFalse(cropped.exists());
        // The header shows the new 400-pixel picture once it has loaded.
        await("the avatar in the header", () -> shown((ImageView) avatar(settings)).getWidth() == 400);
    }

    @Test
    public void avatarNeedsThePermissionAndAPictureAndTellsAFailedUpload() throws Exception {
        register(PHONE, "abc123");
        login(PHONE, "abc123");
        Activity settings = openSettings();
        avatar(settings).performClick();
        // Without a grant, the tap starts the system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // One permission is granted and one denied (-1), so the gallery is not opened.
        settings.onRequestPermissionsResult(1, STORAGE, new int[] {0, -1});
        assertNull(shadowOf(app).getNextStartedActivity());

        grant(STORAGE);
        avatar(settings).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        // A picked path to a missing file does not start the crop.
        gallery(new File(app.getCacheDir(), "gone.png").getPath());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertNull(shadowOf(app).getNextStartedActivity());

        avatar(settings).performClick();
        pick = shadowOf(app).getNextStartedActivity();
        gallery(picture().getPath());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        Intent cropping = shadowOf(app).getNextStartedActivity();
        File cropped = new File(((Uri) cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The picture is copied to the crop's output path in place of running the crop screen.
        Files.copy(picture().toPath(), cropped.toPath());
        // The server clock jumps 31 days ahead before the upload, and the upload is expected to
        // fail.
        http("POST", "/stub/clock?advance=" + 31 * 24 * 3600, null);
        shadowOf(settings).receiveResult(cropping, Activity.RESULT_OK, new Intent());
        await("the failed upload", () -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload keeps the cropped file and stores no avatar.
        assertTrue(cropped.exists());
        assertNull(AppPrefs.getAvatar());
    }

    // drawn pixels: a sandbox of its own, whose LibraryLoader leaves the keystore stand-in to the copy AppTest binds
    @Test
    @Config(instrumentedPackages = "unnamed.LibraryLoader")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shapedAvatarIsDrawnInsideItsBounds() {
        ShapedDrawable avatar = new ShapedDrawable(new ColorDrawable(Color.RED), new RectShape());
        // The shape is drawn only inside bounds 10..20 of a 30x30 bitmap. The middle pixel is red,
        // and a pixel outside stays transparent (0).
        avatar.setBounds(10, 10, 20, 20);
        Bitmap drawn = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(15, 15));
        assertEquals(0, drawn.getPixel(5, 5));
    }

    @Test
    public void aboutPageCopiesTheAccountAndOpensWeChatAndTheMarket() {
        Activity settings = openSettings();
        Rows.tap(settings, "关于我们");
        Activity about = next();
        // The version row reads v plus the version name.
        assertEquals(Arrays.asList("v1.5.1", "微信公众号", "给我们评分", "安全保障"), Rows.of(about));

        Rows.tap(about, "微信公众号");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the account row copies the account to the clipboard and shows a dialog.
        assertEquals("example_wechat_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信公众号已复制到剪贴板，欢迎您前往微信关注公众号，并与我们取得联系",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        // The dialog's right button opens the messaging app's launcher screen by class name.
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With activity checks on, starting an activity nobody provides throws, and the page
        // answers with a toast instead.
        shadowOf(app).checkActivities(true);
        Rows.tap(about, "微信公众号");
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        assertEquals("手机没有安装微信", ShadowToast.getTextOfLatestToast());
        // Checks are turned off again, so later starts are only recorded.
        shadowOf(app).checkActivities(false);

        Rows.tap(about, "给我们评分");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("评分", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // Rating opens a chooser around a market link for the app's own package.
        assertEquals(Uri.parse("market://details?id=com.solnotor.gezi"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void securityAndGloryPages() {
        Activity settings = openSettings();
        Rows.tap(settings, "关于我们");
        Rows.tap(next(), "安全保障");
        assertEquals(Arrays.asList("安全保障", "受中国证监会监管|民生银行监管资金", "交易数据层层加密|短信通知实时跟踪",
                "用户信息实名认证|交易资金同卡进出", "云杉金服旗下平台"), Rows.of(next()));

        // The events page is started by class name.
        app.startActivity(new Intent().setClassName(app, "com.solnotor.gezi.ui.activities.glory.GloryEventActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity glory = next();
        RecyclerView events = glory.findViewById(R.id.recycler_view);
        // There are five events in all, and the first row starts with its date and title.
        assertEquals(5, events.getAdapter().getItemCount());
        assertTrue(Rows.of(glory).get(0).startsWith("2015年12月|云杉金服摘得“年度最具研究实力财富管理公司”大奖！|"));
        TextView expand = events.getChildAt(0).findViewById(R.id.click_to_expand);
        assertEquals("点击展开", expand.getText().toString());
        // Expanding rebinds the row, so the list is laid out again and the row looked up anew
        // before checking.
        expand.performClick();
        Rows.of(glory);
        expand = events.getChildAt(0).findViewById(R.id.click_to_expand);
        assertEquals("点击收起", expand.getText().toString());
        // Once expanded, the text may run to 100 lines.
        assertEquals(100, ((TextView) events.getChildAt(0).findViewById(R.id.content)).getMaxLines());
        // The left icon in the title bar closes the page.
        glory.findViewById(R.id.left_icon).performClick();
        assertTrue(glory.isFinishing());
    }

    /** The settings hub as the user opens it: the profile button on the home tab. */
    private Activity openSettings() {
        // The hub is reached as a user reaches it, through the main screen's profile button.
        app.startActivity(new Intent(app.getString(R.string.ACTION_MAIN)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        next().findViewById(R.id.profile_button).performClick();
        Activity settings = next();
        // Rows load in the background. More than four means the list is filled, since even the
        // guest hub has five rows.
        await("the rows", () -> Rows.of(settings).size() > 4);
        // Screens started on the way are dropped, so the test reads only those it starts itself.
        shadowOf(app).clearNextStartedActivities();
        return settings;
    }

    private WebRequest startedPage() {
        // The web page screen gets its request in the web-url extra.
        return (WebRequest) shadowOf(app).getNextStartedActivity().getParcelableExtra("web-url");
    }

    private View avatar(Activity settings) {
        // The list is laid out first, so the header row, child 0, exists.
        Rows.of(settings);
        return ((RecyclerView) settings.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.avatar);
    }

    private static JsonObject data(String reply) {
        // Replies wrap their payload in a data object.
        return new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data");
    }

    /** A 600x500 photo in the gallery's storage. */
    private File picture() throws Exception {
        File file = new File(app.getCacheDir(), "picture.png");
        // The same cache file is overwritten on each call.
        Bitmap bitmap = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The gallery as the picker's result is read: the picked image's file path in MediaStore's DATA column. */
    private static void gallery(String path) {
        // Every query to the media authority gets one row holding the path, so the caller must ask
        // for exactly one column.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[] {path});
                return cursor;
            }
            @Override public String getType(Uri uri) { return "image/png"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** The picture the header's avatar shows (its CheckedBorderDrawable keeps it as the base drawable). */
    private static Bitmap shown(ImageView avatar) {
        try {
            // baseDrawable is private, so it is read by reflection. The header's drawable must be
            // a CheckedBorderDrawable around a BitmapDrawable.
            Field base = CheckedBorderDrawable.class.getDeclaredField("baseDrawable");
            base.setAccessible(true);
            return ((BitmapDrawable) base.get(avatar.getDrawable())).getBitmap();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
