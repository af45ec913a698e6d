/*
 * Drives the exchange-code screen opened from the shop's title bar, and the exchange history
 * opened from the fourth tab. Each result is then checked on the Launch server. openExchange
 * starts the app, logs in, taps the title icon and follows the activity that the click started.
 * enter types a code, waits, and returns either the new confirmation dialog or null when a toast
 * came instead. tearDown stops the app after every test.
 */
package com.renleria.vgmagazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TabHost;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Job 5 of issue 13: exchange codes from the shop's title bar, and the exchange history in settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class ExchangeTest {
    // Kept as a field so that later steps can switch its tabs after the exchange screen has been
    // followed.
    private MainActivity main;

    @After
    public void tearDown() {
        Launch.stop();
    }

    private Activity openExchange(String account, String password) throws Exception {
        main = Launch.start();
        Launch.login(account, password);
        main.findViewById(R.id.iv_title_right_second).performClick();
        return Launch.follow(main);
    }

    /** Types the code and taps exchange; returns the confirmation dialog if one comes. */
    private static Dialog enter(Activity exchange, String code) throws Exception {
        // The previous dialog is remembered so the wait below accepts only a newly shown dialog
        // that holds the exchange title view. The toasts are cleared first so that only a toast
        // raised by this tap can end the wait early.
        Dialog before = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        ((EditText) exchange.findViewById(R.id.et_exchange_code)).setText(code);
        exchange.findViewById(R.id.btn_exchange).performClick();
        Launch.idleUntil(10, () -> ShadowToast.getLatestToast() != null
                || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_exchange_title) != null));
        // A toast takes precedence: if both a toast and a dialog appeared, null is returned, which
        // the error cases below rely on.
        return ShadowToast.getLatestToast() != null ? null : ShadowDialog.getLatestDialog();
    }

    private static List<String> texts(Dialog d) {
        return Launch.visibleTexts(d.getWindow().getDecorView(), 0);
    }

    @Test
    public void codesAreShownRedeemedAndListedInTheHistory() throws Exception {
        Activity exchange = openExchange("13800138000", "password123");
        Dialog book = enter(exchange, "book2027");
        assertTrue(texts(book).containsAll(Arrays.asList("塞尔达传说探索指南", "上架时间 2026-06-10")));
        book.findViewById(R.id.tv_exchange_confirm).performClick();
        assertTrue(Launch.idleUntil(10, () -> ShadowToast.showedToast("兑换成功")));
        // 1001 is the account logged in above. Redeeming the book code puts book 202 on that
        // account's shelf.
        assertTrue(Launch.server().shelf(1001).contains(202));
        // A successful exchange empties the input field.
        assertEquals("", ((EditText) exchange.findViewById(R.id.et_exchange_code)).getText().toString());
        Dialog vip = enter(exchange, "VIP3MONTH");
        assertTrue(texts(vip).containsAll(Arrays.asList("UCG会员3个月", "有效期至 2030-12-31")));
        vip.findViewById(R.id.tv_exchange_confirm).performClick();
        assertTrue(Launch.idleUntil(10, () -> Launch.server().isMember(1001, 1)));
        // the history in settings: both new ones and the earlier one
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        // The result of this wait is ignored. If the row never appears, the click below fails
        // instead.
        Launch.idleUntil(5, () -> main.findViewById(R.id.rl_myexchange) != null);
        main.findViewById(R.id.rl_myexchange).performClick();
        Activity history = Launch.follow(main);
        assertTrue(Launch.idleUntil(10, () -> Launch.visibleTexts(history.getWindow().getDecorView(), R.id.tv_exchange_title)
                .containsAll(Arrays.asList("塞尔达传说探索指南", "UCG会员3个月", "游戏机实用技术2026年第5期"))));
        // The code was typed as "book2027" but the history lists it upper-cased as BOOK2027.
        assertTrue(Launch.visibleTexts(history.getWindow().getDecorView(), R.id.tv_exchange_code).contains("兑换码：BOOK2027"));
    }

    @Test
    public void wrongCodesShowTheServersErrorAndNothingIsRedeemed() throws Exception {
        Activity exchange = openExchange("13800138000", "password123");
        // Each pair is a typed code and the toast it must raise. A code of only a space counts as
        // empty, and the unknown, expired and used codes each get the server's own message.
        String[][] cases = {{" ", "请输入兑换码"}, {"NOPE", "兑换码不存在"}, {"OLDCODE", "兑换码已过期"}, {"WELCOME", "兑换码已被使用"}};
        for (String[] c : cases) {
            assertEquals(null, enter(exchange, c[0]));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // After all four failures the shelf is unchanged: still 101 and 105, in that order.
        assertEquals(Arrays.asList(101, 105), Launch.server().shelf(1001));
    }

    @Test
    public void noExchangesShowTheEmptyText() throws Exception {
        // This account has no exchanges, so the history must show its empty text.
        main = Launch.start();
        Launch.login("fan@example.com", "qwerty123");
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        Launch.idleUntil(5, () -> main.findViewById(R.id.rl_myexchange) != null);
        main.findViewById(R.id.rl_myexchange).performClick();
        Activity history = Launch.follow(main);
        assertTrue(Launch.idleUntil(10, () -> Launch.visibleTexts(history.getWindow().getDecorView(), 0).contains("您还没有兑换记录")));
    }
}
