/*
 * Drives the app through its first run and records each screen on the way. Before anything is
 * launched, the user is registered and given two favourite funds on the server at SERVER, so the
 * assets and optional tabs have data to show. start then walks through the splash, the guide, the
 * main home tab, the login dialog opened from the assets tab, and the assets and optional tabs.
 * For each screen it calls show, which prints the visible view tree through print and writes a PNG
 * screenshot. The steps must run in this order, because each screen is only reached from the one
 * before it.
 */
package com.solnotor.gezi;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the app as its host starts it (the manifest's Application, then the launcher activity),
 * against the stand-in server as the debug build's globalHost (see AppTest): splash, guide, main
 * screen, then the user (registered on the stand-in, two favourite funds) logs in from the assets
 * tab. Prints each screen's views and writes its screenshot to target/screens/. Not a test (no Test
 * suffix, so plain mvn test skips it): run it with
 *   mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        System.out.println("application: " + app.getClass().getName() + ", globalHost: " + SERVER);
        // Registering first gives http the session that the two pick calls below use to add the
        // favourites.
        register("13800000000", "abc123");
        http("GET", "/api/v1/fundinfo/choice/pick?fund_code=160000", null);
        http("GET", "/api/v1/fundinfo/choice/pick?fund_code=160011", null);

        Activity splash = launch();
        show("1-splash", splash.getWindow().getDecorView());
        // 800 is past the splash's delay, which LaunchTest pins between 700 and 800.
        advance(800);
        Activity guide = next();
        show("2-guide", guide.getWindow().getDecorView());
        ViewPager pager = guide.findViewById(R.id.pager);
        // Jumps to the last page without smooth scrolling, because that is the only page whose
        // start button LaunchTest finds visible.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        show("3-guide-last", guide.getWindow().getDecorView());
        // The pager holds only some pages as children, and not in page order, so every child is
        // checked and only the one with a visible start button is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.start).getVisibility() == View.VISIBLE) {
                pager.getChildAt(i).findViewById(R.id.start).performClick();
            }
        }
        Activity main = next();
        advance(2000);
        show("4-main-home", main.getWindow().getDecorView());
        main.findViewById(R.id.rl_assets).performClick();
        idle();
        // While logged out, the assets tab opens a login dialog instead of the tab, so the newest
        // dialog is that login.
        Dialog login = ShadowDialog.getLatestDialog();
        show("5-main-assets-login", login.getWindow().getDecorView());
        ((TextView) login.findViewById(R.id.et_phone_number)).setText("13800000000");
        ((TextView) login.findViewById(R.id.enter_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // The login answer comes back asynchronously; the dialog closing marks it done.
        await("the login", () -> !login.isShowing());
        advance(1000);
        show("6-main-assets", main.getWindow().getDecorView());
        main.findViewById(R.id.ll_discover).performClick();
        advance(1000);
        show("7-main-optional", main.getWindow().getDecorView());
    }

    private static void show(String name, View root) throws IOException {
        System.out.println("== " + name);
        print(root, "  ");
        Bitmap bitmap = shot(root);
        File file = new File("target/screens/" + name + ".png");
        // The directory is created on first use, and FileOutputStream overwrites a file of the
        // same name, so each run replaces the last run's screens.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with their whole subtree, so the print
        // matches what the screenshot can show.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own resource package are named, that is, ids whose top byte is
        // 0x7f (0x7f0a0001 >>> 24 gives 0x7f); framework and generated ids print without a name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.isSelected() ? " (selected)" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
