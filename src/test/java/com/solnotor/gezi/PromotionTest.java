/*
 * Opens the app repeatedly, setting the server's promotion reply between openings, and counts the
 * promotion dialogs shown over the whole test. Each opening waits until one more reply has been
 * logged. That way the dialog count is read only after that opening's promotion was handled.
 */
package com.solnotor.gezi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.solnotor.gezi.bean.WebRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import unnamed.AdDialog;
import unnamed.AppConfig;
import unnamed.AppPrefs;

/**
 * Job 51: when the splash goes on to MainActivity, MainActivity asks for the promotion and shows it
 * as a full-screen image, the promotion's number of times a day.
 */
public class PromotionTest extends AppTest {
    /**
     * Counts the promotion replies logged so far. open() raises it by one and waits for the log to
     * catch up.
     */
    private int replies;

    /** The app opened by a user who has seen the guide, until the promotion's reply is handled. */
    private void open() {
        // The guide version is set to the current one, so the guide is skipped.
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE);
        launch();
        // Time moves on 800 ms so the splash goes on, and next() takes the screen it started.
        advance(800);
        next();
        replies++;
        await("promotion reply", () -> ShadowLog.getLogsForTag("result").size() == replies);
    }

    private long promotionsShown() {
        // Shown dialogs pile up over the test, so this counts every promotion shown since the test
        // began.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AdDialog).count();
    }

    @Test
    public void promotionShowsOnceADayAndOpensItsPage() {
        http("POST", "/stub/promotion", "{\"name\":\"spring\",\"title\":\"春季活动\"}");
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdDialog && dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.bg_image);
        await("promotion image", () -> image.getDrawable() != null);
        // Started screens are cleared, so the next one read is the page the image opens.
        shadowOf(app).clearNextStartedActivities();
        image.performClick();
        assertFalse(dialog.isShowing());
        WebRequest page = shadowOf(app).getNextStartedActivity().getParcelableExtra("web-url");
        assertEquals("春季活动", page.title);
        // The page URL is built from the promotion's name: spring gives SERVER + /activity/spring.
        assertEquals(SERVER + "/activity/spring", page.url);

        open();
        // The same promotion on the same day is not shown again.
        assertEquals(1, promotionsShown());

        http("POST", "/stub/promotion", "{\"name\":\"summer\"}");
        open();
        // A promotion with another name is shown on the same day, so the daily count follows the
        // name.
        assertEquals(2, promotionsShown());
    }

    @Test
    public void promotionThatIsOverOrForGoldHoldersIsNotShownAndTheCountStartsOverNextDay() {
        open();
        http("POST", "/stub/promotion", "{\"name\":\"gold\",\"has_gold\":true}");
        open();
        // Neither of the first two openings showed a dialog, including the one for gold holders.
        assertEquals(0, promotionsShown());

        http("POST", "/stub/promotion", "{\"name\":\"autumn\"}");
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        // Moving the last-active time back one day (24 * 3600 * 1000 ms) makes the next opening
        // count as a new day, so the same promotion shows again.
        AppPrefs.setLastActiveTimestamp(AppPrefs.getLastActiveTimestamp() - 24 * 3600 * 1000L);
        open();
        assertEquals(2, promotionsShown());
    }
}
