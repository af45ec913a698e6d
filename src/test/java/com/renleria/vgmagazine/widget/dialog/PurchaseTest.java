/*
 * Robolectric tests of buying and subscribing from an issue's detail screen against the fake
 * server from Launch.server(), whose coin balances are kept in hundredths (5000 is 50 coins). Each
 * test logs in, opens an issue from the shop through BookDetailActivityTest helpers, and walks a
 * chain of dialogs: buy, coupon list and confirm, or member products, subscription and confirm.
 * After each click it reads the newest dialog, then waits for the success toast and checks the
 * server's balance, shelf or membership. Failing cases check the insufficient-balance toast, the
 * move to ChargeActivity and that nothing was charged; tearDown calls Launch.stop after each test.
 */
package com.renleria.vgmagazine.widget.dialog;

import static com.renleria.vgmagazine.activity.BookDetailActivityTest.clickText;
import static com.renleria.vgmagazine.activity.BookDetailActivityTest.dialog;
import static com.renleria.vgmagazine.activity.BookDetailActivityTest.next;
import static com.renleria.vgmagazine.activity.BookDetailActivityTest.openFromShop;
import static com.renleria.vgmagazine.activity.BookDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.activity.ChargeActivity;
import com.renleria.vgmagazine.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Jobs 2 and 3: buying an issue with coins and a coupon (BuyDialog, CouponDialog) and subscribing (SubscribeDialog). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class PurchaseTest {
    // Display name of the issue used by two tests; after it is bought, the shelf checks look for
    // id 120.
    static final String ISSUE_20 = "游戏机实用技术2026年第20期";

    @After
    public void tearDown() {
        Launch.stop();
    }

    // Starts the app, logs in, and only then opens the named issue from the shop, so the detail
    // screen is opened under that account.
    static BookDetailActivity loggedInDetail(String account, String password, String name) throws Exception {
        Activity main = Launch.start();
        Launch.login(account, password);
        return openFromShop(main, name);
    }

    // Polls, up to Launch.idleUntil's limit of 10, until the latest toast reads exactly text, and
    // returns false if it never does, so callers wrap it in assertTrue; unlike the direct
    // ShadowToast reads elsewhere, this waits for toasts that come later.
    static boolean toast(String text) throws InterruptedException {
        return Launch.idleUntil(10, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buyingWithACouponTakesTheCoinsAndTheIssueIsOwned() throws Exception {
        BookDetailActivity d = loggedInDetail("reader@example.com", "password123", ISSUE_20); // 50 coins
        int id = Launch.server().userId("reader@example.com");
        d.findViewById(R.id.btn_bookdetail_buy).performClick();
        Dialog buy = dialog();
        // The result of this wait is not asserted; the containsAll check below fails, printing the
        // shown texts as its message, if the dialog never fills in.
        Launch.idleUntil(3, () -> texts(buy).contains("未选择优惠券"));
        // The 12 and 12.0 match the price before a coupon (12 - 3 = 9.0 once one is applied), and
        // the 50 matches the 5000-hundredth balance.
        assertTrue(texts(buy).toString(), texts(buy).containsAll(Arrays.asList("12", "50", "未选择优惠券", "12.0")));
        buy.findViewById(R.id.rl_dialog_coupon).performClick();
        Dialog coupons = dialog();
        // only the usable coupon: the used and the expired ones are not offered
        assertEquals(Arrays.asList("选择优惠券", "￥ 3.0", "定价0.0至20.0金币之间的书刊可用", "使用日期至2030-12-31", "确定"), texts(coupons));
        ListView list = coupons.findViewById(R.id.lv_dialog_coupon);
        // Picks the first row (index 0); the confirm below then goes back to a buy dialog with
        // that coupon applied.
        list.performItemClick(list.getChildAt(0), 0, 0);
        coupons.findViewById(R.id.tv_dialog_validcoupon_confirm).performClick();
        Dialog withCoupon = dialog();
        assertTrue(texts(withCoupon).toString(), texts(withCoupon).containsAll(Arrays.asList("3.0金币优惠券", "9.0", "|已优惠 3.0")));
        withCoupon.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(toast("购买成功"));
        // Worked: price 12 less the 3.0 coupon is 9.0 coins, or 900 hundredths, taken from 5000,
        // which leaves 4100.
        assertEquals(5000 - 900, Launch.server().gold(id));
        assertTrue(Launch.server().shelf(id).contains(120));
        // the detail and the cached shelf agree: the issue is owned
        assertTrue(Launch.idleUntil(10, () -> d.findViewById(R.id.btn_bookdetail_readnow).isShown()
                && BaseApplication.get(id + "_shlef", "").contains("\"id\":120")));
        // With the issue owned, the row of pay buttons must be hidden while the read-now button
        // shows.
        assertFalse(d.findViewById(R.id.ll_bookdetail_pay_buttons).isShown());
    }

    @Test
    public void couponOutOfRangeIsRefusedAndTooFewCoinsSendToRecharge() throws Exception {
        Activity main = Launch.start();
        Launch.login("reader@example.com", "password123");
        int id = Launch.server().userId("reader@example.com");
        BookDetailActivity d = openFromShop(main, "独立游戏年鉴"); // 22 coins
        d.findViewById(R.id.btn_bookdetail_buy).performClick();
        Dialog buy = dialog();
        Launch.idleUntil(3, () -> texts(buy).contains("未选择优惠券"));
        buy.findViewById(R.id.rl_dialog_coupon).performClick();
        Dialog coupons = dialog();
        ListView list = coupons.findViewById(R.id.lv_dialog_coupon);
        // The first row is picked and confirmed. The refusal below leaves the coupon dialog open,
        // so the same list and confirm button are used again afterwards.
        list.performItemClick(list.getChildAt(0), 0, 0);
        coupons.findViewById(R.id.tv_dialog_validcoupon_confirm).performClick();
        assertEquals("对不起，不符合该优惠券使用条件", ShadowToast.getTextOfLatestToast()); // 22 is above the coupon's 20
        list.performItemClick(list.getChildAt(0), 0, 0); // unchosen: the list price is paid
        coupons.findViewById(R.id.tv_dialog_validcoupon_confirm).performClick();
        Dialog again = dialog();
        assertTrue(texts(again).contains("22.0"));
        again.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(toast("购买成功"));
        // 22.0 coins with no coupon is 2200 hundredths off the 5000 balance.
        assertEquals(5000 - 2200, Launch.server().gold(id));
        // with no coins the confirm button sends to recharge and nothing is bought
        Launch.login("fan@example.com", "qwerty123");
        int fan = Launch.server().userId("fan@example.com");
        BookDetailActivity other = openFromShop(main, "独立游戏年鉴");
        other.findViewById(R.id.btn_bookdetail_buy).performClick();
        dialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("余额不足，请先充值！", ShadowToast.getTextOfLatestToast());
        next(other, ChargeActivity.class);
        assertTrue(Launch.server().shelf(fan).isEmpty());
        // odd hundredths count: 22.50 coins are asked, and a balance of 22.60 pays them
        Launch.server().setPrice(302, 2250);
        Launch.server().setGold(fan, 2260);
        Launch.login("fan@example.com", "qwerty123");
        BookDetailActivity odd = openFromShop(main, "独立游戏年鉴");
        odd.findViewById(R.id.btn_bookdetail_buy).performClick();
        Dialog oddBuy = dialog();
        assertTrue(texts(oddBuy).toString(), texts(oddBuy).contains("22.5"));
        oddBuy.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(toast("购买成功"));
        assertEquals(10, Launch.server().gold(fan));
    }

    @Test
    public void subscribingFromTheMemberRowTakesTheCoinsAndRecordsIt() throws Exception {
        BookDetailActivity d = loggedInDetail("reader@example.com", "password123", ISSUE_20);
        int id = Launch.server().userId("reader@example.com");
        d.findViewById(R.id.rl_bookdetail_discount).performClick();
        Dialog products = dialog();
        assertEquals(Arrays.asList("开通UCG会员，购买杂志享会员价", "1个月", "30金币", "3个月", "80金币", "12个月", "288金币"), texts(products));
        // laid out at the layout's 300dp, not squeezed to its texts
        assertTrue(products.getWindow().getDecorView().getWidth() >= 300 * d.getResources().getDisplayMetrics().density);
        assertTrue(clickText(products.getWindow().getDecorView(), "1个月"));
        Dialog sub = dialog();
        List<String> shown = texts(sub);
        // 30 is the one-month cost and 50 the balance in coins; the dialog also states that
        // coupons cannot be used for subscriptions.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("订阅", "订阅暂时不可使用优惠券", "UCG会员 1 个月", "30", "50")));
        sub.findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(toast("订阅成功"));
        assertTrue(Launch.server().isMember(id, 1));
        // One month at 30 coins is 3000 hundredths, so 2000 remain; the refused 12-month attempt
        // below must leave that balance untouched.
        assertEquals(5000 - 3000, Launch.server().gold(id));
        // 12 months cost 288 coins: too few, off to recharge, nothing taken
        d.findViewById(R.id.rl_bookdetail_discount).performClick();
        // 288 coins exceed the 20 that are left, so confirming must fail.
        assertTrue(clickText(dialog().getWindow().getDecorView(), "12个月"));
        dialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("余额不足，请先充值！", ShadowToast.getTextOfLatestToast());
        next(d, ChargeActivity.class);
        assertEquals(2000, Launch.server().gold(id));
    }

    @Test
    public void premiumEditionButtonOpensTheUgpSubscription() throws Exception {
        BookDetailActivity d = loggedInDetail("13900139000", "12345678", "UGP高级版2026年第4期");
        assertTrue(texts(d).contains("订阅高级版"));
        d.findViewById(R.id.btn_bookdetail_buy).performClick();
        // For this edition the buy button leads to a subscription dialog, which may show only
        // after a server reply, so the latest dialog is polled until it shows the free-reading
        // text.
        assertTrue(Launch.idleUntil(10, () -> texts(ShadowDialog.getLatestDialog()).contains("订阅期内高级版免费阅读")));
        assertTrue(clickText(dialog().getWindow().getDecorView(), "3个月"));
        dialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(toast("订阅成功"));
        assertTrue(Launch.server().isMember(Launch.server().userId("13900139000"), 11));
    }
}
