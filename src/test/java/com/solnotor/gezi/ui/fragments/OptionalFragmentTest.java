/*
 * Runs the favourites tab against the test server. open() registers a user, adds three funds on
 * the server, logs in, launches, waits out the fund download and switches to the tab. rows()
 * flattens a RecyclerView into "|"-joined strings, with row 0 as the header, and assertFunds
 * matches the rows below it by prefix. longPress() and pick() drive the ListDialog menu, while
 * serverTopIndex() reads top_index back from the server to show that pins were stored. pull()
 * performs a swipe refresh by hand.
 */
package com.solnotor.gezi.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.solnotor.gezi.AppTest;
import com.solnotor.gezi.R;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.FundSearchActivity;
import com.solnotor.gezi.ui.activities.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.FundSearchCache;
import unnamed.ListDialog;

/** Job 33: the favourites tab lists the user's funds, sorts them, pins, unpins and deletes them. */
public class OptionalFragmentTest extends AppTest {
    /**
     * Each constant is "name|code", the leading part of a row's text, which is what assertFunds
     * matches against.
     */
    private static final String A = "远航稳健纯债债券A|160011", B = "远航沪深300指数|160022", C = "远航蓝筹精选混合|160000";
    private MainActivity main;
    private RecyclerView list;

    @Test
    public void theListSortsByRateAndNav() {
        open();
        // The header names the period shown (daily here), and each fund row reads name|code|net
        // value|date|rate.
        assertEquals(Arrays.asList("基金名称|净值|日涨幅", A + "|2.3908|2024-06-28|-0.50%", B + "|1.4545|2024-06-28|+0.93%",
                C + "|2.7040|2024-06-28|+0.75%"), rows(list));
        // Child 0 is the header, so child 1 is fund A, and the click opens its detail page through
        // the "web-url" extra.
        list.getChildAt(1).performClick();
        WebRequest page = shadowOf(app).getNextStartedActivity().getParcelableExtra("web-url");
        assertEquals("基金详情", page.title);
        assertEquals(SERVER + "/fund/160011", page.url);
        // The sort controls sit in the header row.
        View rate = list.getChildAt(0).findViewById(R.id.increase_layout);
        // The first click sorts by rate descending (+0.93 B, +0.75 C, -0.50 A), the second
        // ascending (A, C, B), and the third restores the original order.
        rate.performClick();
        assertFunds(B, C, A);
        rate.performClick();
        assertFunds(A, C, B);
        rate.performClick();
        assertFunds(A, B, C);
        // Sorts by net value descending: 2.7040 C, 2.3908 A, 1.4545 B.
        list.getChildAt(0).findViewById(R.id.net_value_layout).performClick();
        assertFunds(C, A, B);

        SegmentControl periods = main.findViewById(R.id.segment_control);
        // Half the width lands on the second segment, which switches to weekly rates; the
        // net-value order C, A, B stays.
        float week = periods.getWidth() / 2f;
        periods.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, week, 5, 0));
        periods.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, week, 5, 0));
        assertEquals(Arrays.asList("基金名称|净值|周涨幅", C + "|2.7040|2024-06-28|-3.11%", A + "|2.3908|2024-06-28|+0.19%",
                B + "|1.4545|2024-06-28|-5.52%"), rows(list));

        main.findViewById(R.id.search_btn).performClick(); // the search screen stars the favourites among the hot funds
        RecyclerView hot = ((FundSearchActivity) next()).findViewById(R.id.recycler_view);
        // The hot list loads from the server, so it is polled until complete.
        await("the hot funds", () -> rows(hot).size() == 11);
        assertEquals(B + "|13.81%|近一年收益", rows(hot).get(6));
        // Row 6 is B, a favourite, so its star is selected; row 5 is not a favourite.
        assertTrue(hot.getChildAt(6).findViewById(R.id.favorite).isSelected());
        assertFalse(hot.getChildAt(5).findViewById(R.id.favorite).isSelected());
    }

    @Test
    public void aLongPressPinsUnpinsAndDeletes() {
        open();
        // Row 3 is C, not pinned, so the menu offers pin and delete.
        assertEquals("置顶|删除", longPress(3));
        pick(0);
        assertFunds(C, A, B);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.top_mark).getVisibility());
        // A pinned fund's top_index on the server starts at 0, and -1 means not pinned (see the
        // unpin check below).
        assertEquals(0, serverTopIndex("160000"));
        assertEquals("取消置顶|删除", longPress(1));
        pick(0);
        assertFunds(A, B, C);
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.top_mark).getVisibility());
        assertEquals(-1, serverTopIndex("160000"));

        // Deletes the first fund three times. With header plus funds, the rows go 3, then 2; the
        // last pass leaves the header plus the add row, so max(1, 2) = 2.
        for (int left = 2; left >= 0; left--) {
            longPress(1);
            pick(1);
            int rows = Math.max(left + 1, 2);
            await("the deletion", () -> rows(list).size() == rows);
        }
        assertEquals(Arrays.asList("基金名称|净值|日涨幅", "+ 添加自选"), rows(list));
        assertEquals("还没有自选基金", texts(main.findViewById(R.id.state_layout)));
        assertEquals(0, favourites().size());
        // On an empty list, child 1 is the add row.
        list.getChildAt(1).findViewById(R.id.add_optional).performClick();
        assertEquals(FundSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinsFollowUnpinsAndDeletionsAndTheMenuTakesItsItemsAgain() {
        open();
        longPress(3);
        ListDialog menu = (ListDialog) ShadowDialog.getLatestDialog();
        // Setting the items again while the menu is shown must leave exactly two entries, not
        // duplicates.
        menu.setItems(new int[] {R.string.optional__add_to_top, R.string.optional__favorite_delete}); // again, while shown
        assertEquals(Arrays.asList("置顶", "删除"), rows(menu.findViewById(R.id.recycler_view)));
        pick(0);
        assertFunds(C, A, B);
        // Row 3 is now B, and pinning it puts it above C: B, C, A.
        longPress(3);
        pick(0);
        assertFunds(B, C, A);
        longPress(1); // the lowest pin is unpinned: C keeps its place, and A goes above it alone
        pick(0);
        assertFunds(C, A, B);
        // Row 2 is A in C, A, B. Pinning it gives A, C, B, and C's top_index becomes 1.
        longPress(2);
        pick(0);
        assertFunds(A, C, B);
        assertEquals(1, serverTopIndex("160000"));
        longPress(1); // a pinned fund is deleted: B goes above C alone
        pick(1);
        // Header plus the two funds left.
        await("the deletion", () -> rows(list).size() == 3);
        // Row 2 is B in C, B. Pinning it gives B, C, and C keeps top_index 1.
        longPress(2);
        pick(0);
        assertFunds(B, C);
        assertEquals(1, serverTopIndex("160000"));
    }

    @Test
    public void failuresKeepTheListUnlessLoggedOut() {
        open();
        // Nothing listens on port 1 of the loopback address, so the delete fails and a toast
        // reports it.
        AppPrefs.setGlobalHost("http://127.0.0.1:1"); // the server cannot be reached
        longPress(1);
        pick(1);
        await("the failure", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        // The reload fails too, so all three funds stay listed.
        pull();
        assertFunds(A, B, C);

        AppPrefs.setGlobalHost(SERVER);
        // Clearing the prefs drops the login, so the reload ends with the empty state.
        AppPrefs.clearAll(); // logged out (the server asks for a login again)
        pull();
        // Header plus the add row.
        await("the empty list", () -> rows(list).size() == 2);
        assertEquals("还没有自选基金", texts(main.findViewById(R.id.state_layout)));
    }

    /** A user with three favourites, logged in, on the favourites tab. */
    private void open() {
        register("13800000001", "abc123");
        for (String code : new String[] {"160011", "160022", "160000"}) {
            // Favourites are added on the server before the app starts, so the tab loads them when
            // first shown.
            http("GET", "/api/v1/fundinfo/choice/pick?fund_code=" + code + "&fund_name=", null);
        }
        login("13800000001", "abc123");
        // Set to the current version code so that next() after the launch yields MainActivity.
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE);
        launch();
        advance(800);
        main = next();
        advance(2000); // the fund data download of the main screen, out of the way
        // Reads the cache's private "refreshing" flag by reflection, so later list loads do not
        // race the download.
        await("the fund data", () -> !ReflectionHelpers.<Boolean>getField(FundSearchCache.getInstance(app), "refreshing"));
        main.findViewById(R.id.ll_discover).performClick();
        idle();
        // The favourites fragment is tagged "1".
        list = main.getFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.recycler_view);
        // Header plus the three funds.
        await("the favourites", () -> rows(list).size() == 4);
    }

    /** The user's favourites on the server. */
    private static JsonArray favourites() {
        return new JsonParser().parse(http("GET", "/api/v1/fundinfo/choice/query", null)).getAsJsonObject().getAsJsonArray("data");
    }

    private static int serverTopIndex(String code) {
        for (JsonElement fund : favourites()) {
            if (fund.getAsJsonObject().get("fund_code").getAsString().equals(code)) {
                return fund.getAsJsonObject().get("top_index").getAsInt();
            }
        }
        throw new AssertionError(code + " is no favourite");
    }

    private void assertFunds(String... funds) {
        // Retries until the order matches. Rows are offset by one to skip the header, and the size
        // check rejects extra rows.
        await("the order " + Arrays.toString(funds), () -> {
            List<String> rows = rows(list);
            for (int i = 0; i < funds.length; i++) {
                if (!rows.get(i + 1).startsWith(funds[i])) {
                    return false;
                }
            }
            return rows.size() == funds.length + 1;
        });
    }

    private String longPress(int row) {
        list.getChildAt(row).performLongClick();
        idle();
        // Returns the menu's items joined by "|", such as "置顶|删除".
        return String.join("|", rows(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)));
    }

    /**
     * Items are in menu order: 0 pins or unpins, 1 deletes.
     */
    private void pick(int item) {
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)).getChildAt(item).performClick();
    }

    /** A pull down on the list; the spinner's animation (Robolectric runs none) ends. */
    private void pull() {
        SwipeRefreshLayout layout = main.findViewById(R.id.swipe_layout);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Drags from y=10 to y=600 in steps of 20, far enough to trigger the refresh.
        for (int y = 20; y <= 600; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 100, 600, 0));
        // No animation ever ends under Robolectric, so the listener that starts the refresh is
        // called directly.
        ReflectionHelpers.<Animation.AnimationListener>getField(layout, "mRefreshListener").onAnimationEnd(null);
        await("the reload", () -> {
            // Moves the clock 100 ms on each poll so the reload's posted work can run.
            advance(100);
            return !layout.isRefreshing();
        });
    }
}
