/*
 * Tests the assets tab of the main screen against data seeded on the server: a user registered
 * there and logged in through the app, and optionally a bound card, one fund holding and one
 * running and one stopped plan. assetsTab returns the tab's view. screen lays out its list and
 * flattens the texts with CardsTest.textOf, and page reads the WebRequest of the next web page the
 * app opened. The tests cover the filled and the empty tab, masked amounts, an unreachable host,
 * and the plan list with deletion.
 */
package com.solnotor.gezi;

import static com.solnotor.gezi.CardsTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.regular.RegularActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPrefs;
import unnamed.TabFragment;
import unnamed.PageRouter;
import unnamed.ResourceUtils;

/** Jobs 34-36: the assets tab, showing and hiding amounts, the regular investment plans. */
public class AssetsTest extends AppTest {
    static final String PHONE = CardsTest.PHONE;
    /**
     * Seed for /stub/holding: one product group with a two-colour ribbon, and one position with a
     * pending prompt and 100.00 awaiting confirmation. The server's reply supplies the
     * total_capital and last_income that the tests read.
     */
    static final String HOLDING = "{\"phone_number\":\"" + PHONE + "\",\"confirm_amount\":\"100.00\",\"products\":[{\"product_name\":\"基金\","
            + "\"color_frag\":[\"#FF8800\",\"#FF0000\"],\"positions\":[{\"fund_code\":\"160000\",\"share_balance\":\"1000\","
            + "\"total_income\":\"12.50\",\"prompt\":[{\"msg\":\"确认中\"}]}]}]}";
    JsonObject holding;

    /** The assets tab of a logged-in user; with a bound card, the holding above and a running and a stopped plan when {@code holder}. */
    View assetsTab(boolean holder) {
        register(PHONE, CardsTest.PASSWORD);
        if (holder) {
            CardsTest.bind("6222020000001234");
            // Keeps the reply's data object, so the tests compare against the totals the server
            // computed rather than fixed numbers.
            holding = new JsonParser().parse(http("POST", "/stub/holding", HOLDING)).getAsJsonObject().getAsJsonObject("data");
            http("POST", "/stub/regular", "{\"phone_number\":\"" + PHONE + "\",\"fund_code\":\"160011\",\"apply_sum\":\"500\"}");
            // is_active false seeds the stopped plan that the plan list has to grey out.
            http("POST", "/stub/regular", "{\"phone_number\":\"" + PHONE + "\",\"fund_code\":\"160022\",\"apply_sum\":\"300\",\"is_active\":false}");
        }
        login(PHONE, CardsTest.PASSWORD);
        // Asks for home tab 0; next() then starts the main activity this queued.
        PageRouter.openHomeTab(app, 0);
        Activity main = next();
        main.findViewById(R.id.rl_assets).performClick();
        idle();
        // Drops the queued start requests, so that later page() and next() calls see only what the
        // tab itself starts.
        shadowOf(app).clearNextStartedActivities(); // the main screen's permission request
        // The assets fragment sits under tag 2 in the activity's framework FragmentManager.
        return main.getFragmentManager().findFragmentByTag("2").getView();
    }

    /** The rows' texts, all rows laid out. */
    static String screen(View tab) {
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // A 1000 by 5000 px frame, tall enough to lay out every row at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return textOf(list);
    }

    WebRequest page() {
        // Consumes the next start request and reads its web-url extra; if nothing was started, the
        // null intent throws a NullPointerException.
        return shadowOf(app).getNextStartedActivity().getParcelableExtra("web-url");
    }

    @Test
    public void assetsTabShowsTheHoldingGroupsAndPlans() {
        View tab = assetsTab(true);
        String total = holding.get("total_capital").getAsString(), day = holding.get("last_income").getAsString();
        // The holding arrives asynchronously, so the test waits until its total shows.
        await("the holding", () -> screen(tab).contains(total));
        assertEquals("总资产(元)|" + total + "|日收益(元)|" + day + "|累计收益(元)|12.50|待确认金额(元)：100.00|定投计划|2个定投计划|基金|共" + total
                + "元|远航蓝筹精选混合|持有(元)|" + total + "|日收益(元)|" + day + "|累计收益(元)|12.50|确认中|", screen(tab));
        // the group's ribbon (the server's color_frag) is given room to show
        Rect ribbon = ((ImageView) tab.findViewById(R.id.left_icon)).getDrawable().getBounds();
        // Sizes above 1 px show the ribbon was given real room rather than an empty or one-pixel
        // bound.
        assertTrue(ribbon.width() > 1 && ribbon.height() > 1);
        tab.findViewById(R.id.all_assets_value).performClick();
        WebRequest analysis = page();
        assertEquals("资产分析 " + SERVER + "/account/analysis", analysis.title + " " + analysis.url);
        tab.findViewById(R.id.last_income_layout).performClick();
        assertEquals(SERVER + "/account/income", page().url);
        tab.findViewById(R.id.assets_layout).performClick();
        WebRequest fund = page();
        assertEquals("远航蓝筹精选混合 " + SERVER + "/fund/160000", fund.title + " " + fund.url);
        tab.findViewById(R.id.avatar).performClick();
        assertEquals(app.getString(R.string.ACTION_SETTING), shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void placeholdersWithoutAnAccountAndATipWhenUnreachable() {
        View tab = assetsTab(false);
        // Without a bound card, the progress view going GONE marks that the server's answer has
        // been handled.
        await("the refusal", () -> tab.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("总资产(元)|--|日收益(元)|--|累计收益(元)|--|定投计划|0个定投计划|还没有持有的基金|去看看|", screen(tab));
        View tip = tab.findViewById(R.id.rl_tip_no_network);
        assertEquals(View.GONE, tip.getVisibility());
        tab.findViewById(R.id.all_assets_value).performClick();
        // With no account, tapping the total queues no start request.
        assertNull("nothing to analyse", shadowOf(app).getNextStartedActivity());
        tab.findViewById(R.id.go_today).performClick();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("change-tab", -1));

        // Port 1 on loopback accepts no connection, so the next load fails and the no-network tip
        // shows.
        AppPrefs.setGlobalHost("http://127.0.0.1:1");
        ((TabFragment) ((Activity) tab.getContext()).getFragmentManager().findFragmentByTag("2")).prepareData();
        await("the tip", () -> tip.getVisibility() == View.VISIBLE);
        // The list shows no text while the tip is up.
        assertEquals("", screen(tab));
        AppPrefs.setGlobalHost(SERVER);
        // The tip retries the load against the restored host.
        tip.performClick();
        await("the placeholders", () -> tip.getVisibility() == View.GONE && screen(tab).contains("0个定投计划"));

        // Lays the list out once, so that the view holder at adapter position 1, the plan row,
        // exists.
        screen(tab);
        ((RecyclerView) tab.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        RegularActivity plans = next();
        await("no plans", () -> textOf(plans.findViewById(R.id.state_view)).contains("暂无定投计划"));
        assertEquals(View.GONE, plans.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void amountsHideAndShowAgain() {
        View tab = assetsTab(true);
        String total = holding.get("total_capital").getAsString(), day = holding.get("last_income").getAsString();
        await("the holding", () -> screen(tab).contains(total));
        tab.findViewById(R.id.toggle_show).performClick();
        assertEquals("总资产(元)|****|日收益(元)|****|累计收益(元)|****|待确认金额(元)：****|定投计划|2个定投计划|基金|共****元"
                + "|远航蓝筹精选混合|持有(元)|****|日收益(元)|****|累计收益(元)|****|确认中|", screen(tab));
        // The read's default is true, so a missing key would also fail the check.
        assertFalse(AppPrefs.getPrefs().getBoolean("assets_toggle", true));
        tab.findViewById(R.id.toggle_show).performClick();
        assertTrue(screen(tab).startsWith("总资产(元)|" + total + "|"));
        assertTrue(AppPrefs.getPrefs().getBoolean("assets_toggle", false));
    }

    @Test
    public void regularPlansListGreyStoppedOnesAndDeleteThem() {
        View tab = assetsTab(true);
        await("the holding", () -> screen(tab).contains("2个定投计划"));
        ((RecyclerView) tab.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        RegularActivity plans = next();
        RecyclerView list = plans.findViewById(R.id.recycler_view);
        await("the plans", () -> list.getAdapter().getItemCount() == 2);
        // next_kkdate comes from the server, so the expected text follows whatever date the server
        // chose.
        String next = new JsonParser().parse(http("GET", "/api/v1/trade/regular/list", null)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("next_kkdate").getAsString();
        idle();
        View running = list.findViewHolderForAdapterPosition(0).itemView, stopped = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("远航稳健纯债债券A|每月8日定投500.00元|下次扣款日：" + next + "|", textOf(running));
        assertEquals("远航沪深300指数|已终止|每月8日定投300.00元|", textOf(stopped));
        assertEquals(ResourceUtils.getColor(R.color.t_color_8_unable), ((TextView) stopped.findViewById(R.id.title)).getCurrentTextColor());
        // performLongClick returns false when no listener consumes it.
        assertFalse("a running plan can't be deleted", running.performLongClick());

        stopped.performLongClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("删除|", textOf(menu.getWindow().getDecorView()));
        ((RecyclerView) menu.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The deletion goes to the server; the adapter count falling to 1 marks the reply as
        // handled, and the server's own list then confirms it.
        await("the plan deleted", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, new JsonParser().parse(http("GET", "/api/v1/trade/regular/list", null)).getAsJsonObject().getAsJsonArray("data").size());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        WebRequest detail = page();
        // Plan ids are AIP followed by digits; the url itself is the failure message.
        assertTrue(detail.url, detail.url.matches(SERVER + "/regular/AIP\\d+"));
    }
}
