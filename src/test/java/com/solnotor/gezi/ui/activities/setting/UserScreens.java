/*
 * Helpers that act on the account screens as a person would, built on AppTest's application,
 * clock, server and wait helpers. Views are found by their exact visible text through a
 * depth-first search. On a screen with a recycler_view, the list is first scrolled row by row so
 * that off-screen rows exist. A tap climbs to the nearest view with a click listener, typing sets
 * text directly, and drawing sends touch events to cell centres. Almost every action ends in
 * idle(), so work the app posted has run before the test checks the result.
 */
package com.solnotor.gezi.ui.activities.setting;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solnotor.gezi.AppTest;
import com.solnotor.gezi.R;
import com.solnotor.gezi.ui.fragments.LoginFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActionNames;
import unnamed.CommonDialog;

/** What a person does on the account screens: find by text, tap, type, draw; what they see. */
abstract class UserScreens extends AppTest {
    /**
     * GestureTest expects this number shown masked as 138****1111.
     */
    static final String PHONE = "13800001111";

    /** The settings page, opened by its action as the home page's profile button opens it. */
    SettingActivity settings() {
        // The intent is started from the application context, not an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        app.startActivity(new Intent(ActionNames.actionSetting).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SettingActivity settings = next();
        RecyclerView rows = settings.findViewById(R.id.recycler_view);
        // The rows are filled after the page opens. Waiting for a non-zero count keeps later text
        // searches from missing them.
        await("the settings rows", () -> rows.getAdapter().getItemCount() > 0);
        return settings;
    }

    /** The login dialog the guest's "登录/注册" on the settings page opens. */
    static View loginDialog(SettingActivity settings) {
        click(settings, "登录/注册");
        // The login fragment shows its own dialog window, so the helpers must search that window's
        // decor view, not the activity's.
        return ((LoginFragment) settings.getFragmentManager().findFragmentByTag("login")).getDialog().getWindow().getDecorView();
    }

    static View registerDialog(SettingActivity settings) {
        View dialog = loginDialog(settings);
        // The same dialog switches into registration mode, so the same decor view is returned.
        click(dialog, "新用户注册");
        return dialog;
    }

    /** A new user registers in the login dialog with the SMS code; returns the dialog. */
    View registerInApp() {
        // The steps follow the form's order. The phone comes first so the code can be sent, the
        // code is read from the server only after the sent toast, and the method returns once the
        // app starts its next screen.
        View register = registerDialog(settings());
        type(register, R.id.et_phone_number, PHONE);
        press(register, R.id.verity_code);
        awaitToast(app.getString(R.string.sms_code_has_been_send));
        type(register, R.id.enter_verify_code, smsCode(PHONE));
        type(register, R.id.enter_password, "abc123");
        press(register, R.id.btn_login);
        await("the gesture page", () -> shadowOf(app).peekNextStartedActivity() != null);
        return register;
    }

    /** The view showing this text on the screen (the list scrolled to it). */
    static View find(Activity screen, String text) {
        View found = locate(screen, text);
        if (found == null) {
            // fail() throws, so a missing text stops the test with the text in the message instead
            // of returning null.
            fail("no \"" + text + "\" shown");
        }
        return found;
    }

    static boolean shown(Activity screen, String text) {
        return locate(screen, text) != null;
    }

    private static View locate(Activity screen, String text) {
        // Without a list, or when no row matches, the whole window is searched instead.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and idling makes the RecyclerView lay out that row. Rows
            // far off screen are otherwise not attached and could not be searched.
            list.scrollToPosition(i);
            idle();
            View row = list.getLayoutManager().findViewByPosition(i);
            // The first matching row wins, even if a later row or a view outside the list shows
            // the same text.
            if (row != null && search(row, text) != null) {
                return search(row, text);
            }
        }
        return search(screen.getWindow().getDecorView(), text);
    }

    static View find(View root, String text) {
        View found = search(root, text);
        if (found == null) {
            fail("no \"" + text + "\" shown");
        }
        return found;
    }

    static View search(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so text inside a gone or invisible
        // parent counts as not shown.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match of the whole text counts; a substring does not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on the text: the innermost view under it that takes clicks gets it (it must be enabled). */
    static void click(View view) {
        // Climbs parents until one has a click listener. If none does, the climb stops at the
        // topmost View and that view gets the click.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // A disabled view fails the test instead of silently ignoring the tap.
        assertTrue("disabled", view.isEnabled());
        view.performClick();
        idle();
    }

    static void press(View root, int id) {
        click(root.findViewById(id));
    }

    static void click(View root, String text) {
        click(find(root, text));
    }

    static void click(Activity screen, String text) {
        click(find(screen, text));
    }

    static void click(Dialog dialog, String text) {
        click(find(dialog.getWindow().getDecorView(), text));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        idle();
    }

    /** A finger drawn across the grid's cells (0-based, row by row) in this order, once the grid is on screen. */
    static void draw(ViewGroup grid, int... cells) {
        // Moves the clock 20 ms so each drawing starts after the last one. All events of one
        // drawing then share the same timestamp.
        advance(20);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            View cell = grid.getChildAt(cells[i]);
            // getLeft and getRight are relative to the grid, and the events go to the grid, so the
            // coordinates are grid-local; a cell spanning 0 to 100 is touched at 50.
            float x = (cell.getLeft() + cell.getRight()) / 2f, y = (cell.getTop() + cell.getBottom()) / 2f;
            // The first cell gets DOWN and the rest get MOVE, then UP at the last cell. A one-cell
            // drawing is just DOWN then UP at that cell.
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** Digits typed on the soft keyboard into a RowInputView. */
    static void keys(View input, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each digit goes through its own input connection via commitText, as a soft keyboard
            // would send it, rather than through setText.
            input.onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(digit), 1);
        }
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog of this kind that shows next (or now). */
    static <T extends Dialog> T dialog(Class<T> kind) {
        // The condition checks only the latest dialog, so one that is already showing satisfies
        // the wait at once.
        await(kind.getSimpleName(), () -> kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return kind.cast(ShadowDialog.getLatestDialog());
    }

    /** The message of the app's CommonDialog that shows next (or now). */
    static String dialogMessage() {
        return text(dialog(CommonDialog.class).getWindow().getDecorView(), R.id.dialog_msg);
    }

    static void awaitToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text passes
        // immediately.
        await(text, () -> text.equals(toast()));
    }
}
