/*
 * Drives the bank-card screens through Robolectric as a user registered and logged in before each
 * test: binding a card from form to pay password, field validation, the supported-bank dialog and
 * the bound-card list. Screens are opened through PageRouter or an action intent, and each next()
 * call picks up the activity the previous step started. Many steps call the server off the main
 * thread, so tests poll with await before taking the next screen. Static helpers type and tap by
 * view id, and bind() sets up cards through the server's HTTP API, so the list test need not drive
 * the form.
 */
package com.solnotor.gezi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.mitato.lib_core.widget.RowInputView;
import com.solnotor.gezi.api.entity.Bank;
import com.solnotor.gezi.bean.WebRequest;
import com.solnotor.gezi.ui.activities.MainActivity;
import com.solnotor.gezi.ui.activities.SuccessActivity;
import com.solnotor.gezi.ui.activities.card.BindCardActivity;
import com.solnotor.gezi.ui.activities.card.BindCheckActivity;
import com.solnotor.gezi.ui.activities.card.BindSMSCheckActivity;
import com.solnotor.gezi.ui.activities.card.CardListActivity;
import com.solnotor.gezi.ui.activities.setting.ResetTransPassword;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ActionNames;
import unnamed.AppPrefs;
import unnamed.PageRouter;

/** Jobs 26-28: binding a safe card up to the pay password, the supported banks, the bound cards. */
public class CardsTest extends AppTest {
    /**
     * Shared by the helpers and the forms: the account's phone and password, and the id number
     * bind() and fillCard() both submit.
     */
    static final String PHONE = "13800138000", PASSWORD = "abc12345", ID = "11010519491231002X";

    @Before
    public void loggedIn() {
        register(PHONE, PASSWORD);
        login(PHONE, PASSWORD);
    }

    /** A bound card (the stand-in's open-account steps, as an earlier binding on another device left it). */
    static void bind(String card) {
        // The body is joined by hand, so card must hold no quote; the closing quote and brace are
        // added at the call below.
        String body = "{\"bank_account\":\"" + card + "\",\"name\":\"张三\",\"id_number\":\"" + ID + "\",\"phone\":\"" + PHONE;
        // auth returns the new account's id under data.id, and open confirms it with the SMS code
        // the server issued for PHONE, which leaves the card bound.
        String id = new JsonParser().parse(http("POST", "/api/v1/user/account/auth", body + "\"}"))
                .getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        http("POST", "/api/v1/user/account/open", "{\"account_id\":\"" + id + "\",\"sms_code\":\"" + smsCode(PHONE) + "\"}");
    }

    static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    static void type(View root, int id, String text) {
        // Focus moves before the text is set so the form's focus-change checks run as they would
        // for a user typing.
        root.findViewById(id).requestFocus();
        text(root, id).setText(text);
    }

    static void tap(View root, int id) {
        // Checking enabled first makes a tap on a disabled button fail the test instead of doing
        // nothing.
        assertTrue(root.findViewById(id).isEnabled());
        root.findViewById(id).performClick();
        idle(); // ButterKnife takes clicks again once the main looper runs
    }

    /** The texts shown under v, in order, each followed by '|'. */
    static String textOf(View v) {
        String texts = texts(v);
        // An empty result stays empty, so callers can tell no text from one trailing separator.
        return texts.isEmpty() ? texts : texts + "|";
    }

    BindCardActivity fillCard(String card) {
        // With a logged-in user this call opens BindCardActivity.
        PageRouter.openReferredPage(null, false);
        BindCardActivity bind = next();
        View form = bind.getWindow().getDecorView();
        type(form, R.id.name, "张三");
        type(form, R.id.id_number, ID);
        type(form, R.id.card_number, card);
        // Focusing the card number opens the supported-bank dialog, which is dismissed so later
        // taps reach the form.
        ShadowDialog.getLatestDialog().dismiss();
        return bind;
    }

    @Test
    public void bindsASafeCardThenSetsThePayPassword() {
        BindCardActivity bind = fillCard("6222020000001234");
        View form = bind.getWindow().getDecorView();
        // The typed card number is shown in groups of four digits.
        assertEquals("6222 0200 0000 1234", text(form, R.id.card_number).getText().toString());
        // The first click unchecks the agreement and disables Next; the second checks it again.
        form.findViewById(R.id.agreement_checkbox).performClick();
        assertFalse("the agreement is needed", form.findViewById(R.id.next).isEnabled());
        form.findViewById(R.id.agreement_checkbox).performClick();
        tap(form, R.id.next);
        await("the card checked", () -> shadowOf(app).peekNextStartedActivity() != null);

        BindCheckActivity check = next();
        assertEquals("工商银行", text(check.getWindow().getDecorView(), R.id.card_desc).getText().toString());
        assertEquals(PHONE, text(check.getWindow().getDecorView(), R.id.phone_number).getText().toString());
        tap(check.getWindow().getDecorView(), R.id.next);
        await("the phone checked", () -> shadowOf(app).peekNextStartedActivity() != null);

        BindSMSCheckActivity sms = next();
        View smsView = sms.getWindow().getDecorView();
        assertEquals("请输入手机138****8000收到的短信验证码", text(smsView, R.id.phone_tips).getText().toString());
        type(smsView, R.id.sms_code, smsCode(PHONE));
        tap(smsView, R.id.next);
        await("the account opened", () -> shadowOf(app).peekNextStartedActivity() != null);

        SuccessActivity success = next();
        assertEquals("绑卡成功", text(success.getWindow().getDecorView(), R.id.success).getText().toString());
        // One second after the success page opens, it closes the card form and opens the
        // pay-password page.
        advance(1000);
        assertTrue("the card form closes", bind.isFinishing());
        ResetTransPassword pay = next();
        RowInputView digits = pay.findViewById(R.id.trans_password);
        // The six digits are committed twice, for the password and then for its confirmation.
        digits.onCreateInputConnection(new EditorInfo()).commitText("135790", 1);
        digits.onCreateInputConnection(new EditorInfo()).commitText("135790", 1);
        tap(pay.getWindow().getDecorView(), R.id.commit_trans);
        await("the pay password set", pay::isFinishing);
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
        // The profile fetched over HTTP shows that the server recorded a pay password.
        assertTrue(http("GET", "/api/v1/user/profile", null).contains("\"set_pay_pass\":true"));
    }

    @Test
    public void fieldErrorsShowWhenTheFocusMoves() {
        PageRouter.openReferredPage(null, false);
        View form = this.<BindCardActivity>next().getWindow().getDecorView();
        assertEquals("a new user skips instead", View.GONE, form.findViewById(R.id.back_button).getVisibility());
        String[][] cases = {{"张", "名字不能少于两个字符"}, {"张三Tom", "名字包含非法字符"}, {"张三丰张三丰张三丰张三丰张三丰张三丰张", "名字不能多于18个字符"}};
        // Each bad name shows its error only once focus leaves the name field.
        for (String[] name : cases) {
            type(form, R.id.name, name[0]);
            form.findViewById(R.id.id_number).requestFocus();
            assertEquals(name[1], text(form, R.id.name).getError().toString());
        }
        type(form, R.id.name, "张三");
        // This id number fails the format check, while the name error clears when focus returns to
        // the name.
        type(form, R.id.id_number, "110105194912310021");
        form.findViewById(R.id.name).requestFocus();
        assertNull(text(form, R.id.name).getError());
        assertEquals("身份证格式不正确", text(form, R.id.id_number).getError().toString());
        // A spaced card number with fifteen digits, one fewer than a full card, fails the length
        // check.
        type(form, R.id.card_number, "6222 0200 0000 123");
        ShadowDialog.getLatestDialog().dismiss();
        form.findViewById(R.id.name).requestFocus();
        assertEquals("银行卡号长度不正确", text(form, R.id.card_number).getError().toString());
        assertFalse(form.findViewById(R.id.next).isEnabled());

        ArrayList<View> skip = new ArrayList<>();
        form.findViewsWithText(skip, "跳过", View.FIND_VIEWS_WITH_TEXT);
        skip.get(0).performClick(); // a new user may bind later
        // Skipping clears the new-user flag, which is why the form opened again shows its back
        // button.
        assertFalse(AppPrefs.isNewUser());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        PageRouter.openReferredPage(null, false);
        assertEquals(View.VISIBLE, this.<BindCardActivity>next().findViewById(R.id.back_button).getVisibility());
    }

    @Test
    public void refusedCardAndWrongCodeKeepTheUserOnTheForm() throws InterruptedException {
        View form = fillCard("6200000000001234").getWindow().getDecorView();
        tap(form, R.id.next);
        // An unsupported card number gets only a refusal toast, and no next screen is started.
        await("the refusal", () -> "暂不支持该卡号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());

        type(form, R.id.card_number, "6222020000001234");
        Thread.sleep(1000); // Next takes one tap a second
        tap(form, R.id.next);
        await("the card checked", () -> shadowOf(app).peekNextStartedActivity() != null);
        View check = this.<BindCheckActivity>next().getWindow().getDecorView();
        tap(check, R.id.phone_tips);
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("提示|预留手机号"));
        ShadowDialog.getLatestDialog().dismiss();
        // A number starting with 128 leaves Next disabled.
        text(check, R.id.phone_number).setText("12800138000");
        assertFalse("not a mainland mobile", check.findViewById(R.id.next).isEnabled());
        text(check, R.id.phone_number).setText(PHONE);
        tap(check, R.id.next);
        await("the phone checked", () -> shadowOf(app).peekNextStartedActivity() != null);
        BindSMSCheckActivity sms = next();
        // Picks whichever of two codes differs from the real one, so the check must fail.
        type(sms.getWindow().getDecorView(), R.id.sms_code, "000000".equals(smsCode(PHONE)) ? "111111" : "000000");
        tap(sms.getWindow().getDecorView(), R.id.next);
        await("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(textOf(dialog.getWindow().getDecorView()).contains("验证码校验失败"));
        // The dialog's right button closes the SMS page and returns to the previous screen.
        dialog.findViewById(R.id.right).performClick();
        assertTrue("back to the form", sms.isFinishing());
    }

    @Test
    public void supportedBanksTwoARowInTheirOrder() {
        PageRouter.openReferredPage(null, false);
        View form = this.<BindCardActivity>next().getWindow().getDecorView();
        form.findViewById(R.id.card_number).requestFocus();
        Dialog banks = ShadowDialog.getLatestDialog();
        RecyclerView list = banks.findViewById(R.id.recycler_view);
        // Four rows for eight banks, two to a row, as the remove(7) below relies on.
        await("the banks", () -> list.getAdapter().getItemCount() == 4);
        // Measuring and laying out by hand creates the child views that
        // findViewHolderForAdapterPosition needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("工商银行|建设银行", text(first, R.id.bank_name_0).getText() + "|" + text(first, R.id.bank_name_1).getText());
        ((RecyclerView.LayoutParams) first.getLayoutParams()).bottomMargin = 10; // the divider lies below the row's bottom margin
        List<Float> dividers = new ArrayList<>();
        // The Canvas subclass records each divider's y instead of drawing, so the first divider
        // can be compared with the row's bottom.
        list.getItemDecorationAt(0).onDraw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                dividers.add(startY);
            }
        }, list, null);
        // The first divider must sit 10 below the row's bottom, with a 0.5 tolerance for the
        // float.
        assertEquals(first.getBottom() + 10, dividers.get(0), 0.5f);
        // one bank fewer: the last row, bound again into a row that showed two banks, shows one
        ReflectionHelpers.<List<Bank>>getField(banks, "banks").remove(7);
        list.getAdapter().notifyDataSetChanged();
        assertEquals("浦发银行", rows(list).get(3));
        banks.findViewById(R.id.exit_button).performClick();
        assertFalse(banks.isShowing());
        form.findViewById(R.id.name).requestFocus();
        form.findViewById(R.id.card_number).requestFocus();
        // The bank dialog opens only on the first focus of the card field; focusing it again
        // creates no new dialog.
        assertEquals("only the first focus", banks, ShadowDialog.getLatestDialog());
        AppPrefs.setGlobalHost("http://127.0.0.1:1"); // the server cannot be reached: the loading bar goes
        tap(form, R.id.card_tips);
        // The card tips dialog opens even though the server cannot be reached, and its loading bar
        // hides after the failure.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View loading = ShadowDialog.getLatestDialog().findViewById(R.id.loading_bar);
        await("the failure", () -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void boundCardsWithTheAddRowUnderFive() {
        bind("6222020000001234");
        app.startActivity(new Intent(ActionNames.actionSetting));
        RecyclerView settings = next().findViewById(R.id.recycler_view);
        // Once loaded, the settings list shows how many cards are bound.
        await("the settings", () -> textOf(settings).contains("已绑定1张卡"));
        for (int i = 0; i < settings.getChildCount(); i++) {
            // Clicks the row whose text starts with the safe-card label.
            if (textOf(settings.getChildAt(i)).startsWith("安全卡")) {
                settings.getChildAt(i).performClick();
            }
        }
        CardListActivity cards = next();
        RecyclerView list = cards.findViewById(R.id.recycler);
        // Two items: the bound card and the add row.
        await("the cards", () -> list.getAdapter().getItemCount() == 2);
        idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("工商银行", text(row, R.id.bank_name).getText().toString());
        // Only the last four digits of the card are shown.
        assertEquals("**** **** **** 1234", text(row, R.id.bank_num).getText().toString());
        assertEquals("单笔限额5万元，单日限额20万元", text(row, R.id.limit_tips).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The add row opens a web page whose URL is /account/morecard on the server.
        WebRequest page = shadowOf(app).getNextStartedActivity().getParcelableExtra("web-url");
        assertEquals(SERVER + "/account/morecard", page.url);

        // Four more cards bring the total to five.
        for (int i = 5; i <= 8; i++) {
            bind("622202000000123" + i);
        }
        cards.onRefresh();
        // Five items, the last of view type 1, means five card rows and no add row.
        await("five cards, no add row", () -> list.getAdapter().getItemCount() == 5 && list.getAdapter().getItemViewType(4) == 1);
    }
}
