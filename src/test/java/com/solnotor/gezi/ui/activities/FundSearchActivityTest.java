/*
 * Checks the fund search screen opened from the home tab's search box. Typing filters a local fund
 * table, the keyboard's search key asks the server, an empty box shows the search history and the
 * hot funds, and each row's star adds or removes a favourite. Every test starts with open, which
 * gets through the splash to the main screen and then calls reopen. reopen taps the home box and
 * keeps the new screen, its input and its list in the fields. Rows are read through rows as
 * strings whose texts are joined by '|', so a whole row can be compared in one assertion.
 */
package com.solnotor.gezi.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solnotor.gezi.AppTest;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.fragments.LoginFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import unnamed.AppConfig;
import unnamed.AppPrefs;

/** Jobs 31 and 32: fund search (history, hot funds, local and server search) and the favourite star on its rows. */
public class FundSearchActivityTest extends AppTest {
    /**
     * search, box and list are replaced by each reopen; main is set once by open.
     */
    private FundSearchActivity search;
    private EditText box;
    private RecyclerView list;
    private MainActivity main;

    @Test
    public void searchFromTheHomeBox() {
        open();
        List<String> rows = rows();
        // One heading row plus ten hot funds.
        assertEquals(11, rows.size());
        assertEquals("热门基金", rows.get(0));
        assertEquals("和泰科技创新股票|160318|80.18%|近一年收益", rows.get(1));

        box.setText("债券"); // the local table, while typing
        assertEquals(8, rows().size());
        Spanned name = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.fund_name)).getText();
        assertEquals("远航稳健纯债债券A", name.toString());
        // The match is coloured by a span over the keyword's place in the name: in 远航稳健纯债债券A the
        // first 债券 starts at index 6, so the span covers 6 to 8.
        ForegroundColorSpan mark = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(6, name.getSpanStart(mark));
        assertEquals(8, name.getSpanEnd(mark));

        // The trailing space is dropped before the search, which is why the history row below
        // reads 300.
        box.setText("300 "); // no local match
        assertEquals(View.VISIBLE, search.findViewById(R.id.state_layout).getVisibility());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the server, on the keyboard's search key
        // The server answers asynchronously, so the rows are polled until they arrive.
        await("the server's results", () -> rows().size() == 8);
        list.getChildAt(0).performClick();
        WebRequest page = shadowOf(app).getNextStartedActivity().getParcelableExtra("web-url");
        assertEquals("远航沪深300指数", page.title);
        assertEquals(SERVER + "/fund/160022", page.url);

        box.setText("");
        // An emptied box shows the history heading with its clear action, then the newest search,
        // then the hot funds heading.
        assertEquals(Arrays.asList("搜索历史|清空", "300", "热门基金"), rows().subList(0, 3));
        box.setText("无此基金");
        assertEquals("没有找到与“无此基金”相关的基金", texts(search.findViewById(R.id.state_layout)));
    }

    @Test
    public void lateOrFailedHotFundsLeaveTheShownRowsRight() {
        open();
        search.finish();
        TestScheduler io = new TestScheduler(); // the hot funds come once the user has typed: they stay out of the results
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        try {
            reopen();
            box.setText("债券");
            io.triggerActions();
        } finally {
            // Reset in finally, so that a failure here does not leave later tests on the held
            // scheduler.
            RxJavaHooks.reset();
        }
        // The hot funds are stored once they arrive, yet the typed results stay at the eight local
        // matches.
        await("the hot funds", () -> search.hotFunds != null);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(8, rows().size());

        search.finish();
        AppPrefs.setGlobalHost("http://127.0.0.1:1"); // the hot funds fail
        reopen();
        box.setText("债券");
        // With the hot funds failed, search still works from the local table. An empty box then
        // has nothing to show: no history was kept, because nothing was sent with the search key.
        assertEquals(8, rows().size());
        box.setText("");
        assertEquals(0, rows().size());
    }

    @Test
    public void historyKeepsTheFiveNewestSearches() {
        open();
        // Six searches, each with a trailing space, against a history that keeps five.
        for (String keyword : new String[] {"远航", "青松", "和泰", "嘉盛", "恒信", "北辰"}) {
            box.setText(keyword + " ");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            await("the server's results", () -> rows().size() == 5);
        }
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // blank: not searched, not kept
        // Newest first; 远航, the oldest search, has fallen out.
        assertEquals(Arrays.asList("搜索历史|清空", "北辰", "恒信", "嘉盛", "和泰", "青松", "热门基金"), rows().subList(0, 7));

        // Child 0 is the heading, so child 2 is the second newest search, 恒信; tapping a history
        // row fills the box with its text.
        list.getChildAt(2).performClick();
        assertEquals("恒信", box.getText().toString());
        box.setText("");
        // The clear action removes the history, which leaves the hot funds heading at the top.
        list.getChildAt(0).findViewById(R.id.clear).performClick();
        assertEquals("热门基金", rows().get(0));
        search.findViewById(R.id.cancel).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void theStarAsksForLoginFirstThenAddsAndRemovesTheFavourite() {
        // The user exists on the server but the app is logged out, so the first tap on the star
        // opens the login dialog.
        register("13800000001", "abc123");
        open();
        View star = list.getChildAt(1).findViewById(R.id.favorite);
        star.performClick();
        idle();
        LoginFragment login = (LoginFragment) search.getFragmentManager().findFragmentByTag("login");
        ((TextView) login.getDialog().findViewById(R.id.et_phone_number)).setText("13800000001");
        ((TextView) login.getDialog().findViewById(R.id.enter_password)).setText("abc123");
        login.getDialog().findViewById(R.id.btn_login).performClick();
        await("the login", AppPrefs::isLoggedIn);
        assertFalse("the tap is not replayed", star.isSelected());
        // favourites reads the server directly, so this shows that the tap made before login added
        // nothing.
        assertEquals("[]", favourites());

        star.performClick();
        await("the star", star::isSelected);
        assertEquals("已收藏到自选", ShadowToast.getTextOfLatestToast());
        assertTrue(favourites().contains("\"fund_code\":\"160318\""));
        star.performClick();
        await("the star", () -> !star.isSelected());
        assertEquals("取消自选收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", favourites());

        AppPrefs.setGlobalHost("http://127.0.0.1:1"); // the server cannot be reached
        star.performClick();
        await("the failure", () -> "收藏自选失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the star keeps the state it had before the tap.
        assertFalse(star.isSelected());
    }

    /** The search screen as the user opens it: the home tab's search box, once the fund data is in. */
    private void open() {
        // The guide counts as seen for this version, so the splash goes straight to the main
        // screen.
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE);
        launch();
        advance(800);
        main = next();
        // Gives the main screen time for its first load before its search box is used.
        advance(2000);
        reopen();
        await("the hot funds", () -> rows().size() > 1);
        // The local fund table counts as loaded once a full fund code matches exactly one row. The
        // box is emptied after each try, so the next poll and the test itself start from the
        // empty-box rows.
        await("the fund data", () -> {
            box.setText("161003");
            boolean loaded = rows().size() == 1;
            box.setText("");
            return loaded;
        });
        rows();
    }

    /** The search screen opened from the home box: its hot funds are on their way. */
    private void reopen() {
        main.findViewById(R.id.title_search_layout).performClick();
        search = next();
        box = search.findViewById(R.id.search_input);
        list = search.findViewById(R.id.recycler_view);
    }

    /** The user's favourites on the server (the session of register). */
    private static String favourites() {
        String reply = http("GET", "/api/v1/fundinfo/choice/query", null);
        // 7 is the length of "data":, so the text from the value's first character up to ,"result"
        // is returned; for a reply {"data":[],"result":…} that is []. This needs data to come
        // before result in the reply.
        return reply.substring(reply.indexOf("\"data\":") + 7, reply.indexOf(",\"result\""));
    }

    private List<String> rows() {
        return rows(list);
    }
}
