/*
 * Tests the subscriptions screen reached from the settings tab, whose tabbed pages show either a
 * subscription history or products to buy under a header. open starts the app, withdraws the given
 * subscription types on the server before logging in, follows the settings row, and keeps the
 * screen in subs, which shown and productList read. A purchase goes through a subscribe dialog
 * confirmed by confirmSubscribe, and the server's gold and membership show the outcome. tearDown
 * stops the app after each test.
 */
package com.renleria.vgmagazine.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.ChargeActivity;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.widget.JListView;
import com.renleria.vgmagazine.widget.PagerSlidingTabStrip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** Job 6 of issue 13: my subscriptions (UCG and UGP tabs), opened from the settings tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class SubscriptionTest {
    // Set by open and read by the helpers, so each test calls open before anything else.
    private Activity subs;

    @After
    public void tearDown() {
        Launch.stop();
    }

    // Withdrawals are made before login so the screen loads without those products; passing 1
    // leaves user 1003 with neither history nor products.
    private void open(String account, String password, int... withdrawnTypes) throws Exception {
        MainActivity main = Launch.start();
        for (int type : withdrawnTypes) {
            Launch.server().withdrawSubscription(type);
        }
        Launch.login(account, password);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        Launch.idleUntil(5, () -> main.findViewById(R.id.rl_mysubscribe) != null);
        main.findViewById(R.id.rl_mysubscribe).performClick();
        subs = Launch.follow(main);
    }

    private List<String> shown(int id) {
        return Launch.visibleTexts(subs.getWindow().getDecorView(), id);
    }

    /** Taps the row of the list (in the screen or a dialog) at the position. */
    private static void tapRow(AdapterView<?> list, int position) {
        // The row view is built from the adapter and clicked at the position, so rows not yet laid
        // out can be tapped; on a page with the product header, row 1 is the first product.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Confirms the subscribe dialog that opened last. */
    private static void confirmSubscribe() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is not showing, so a dialog left from an earlier step is
        // never confirmed.
        assertTrue(d.isShowing());
        d.findViewById(R.id.tv_dialog_confirm).performClick();
    }

    @Test
    public void historyListsEntriesAndRenewsThroughTheSubscribeDialog() throws Exception {
        // 1002 is a UCG member since 2026-01-01
        open("13900139000", "12345678");
        // The term text joins the product name with the start and end dates.
        assertTrue(Launch.idleUntil(10, () -> shown(R.id.tv_subscription_term).contains("UCG会员2026-01-01至2030-12-31")));
        // the list's footer is attached: the end of the list shows under the entries
        assertTrue(shown(0).contains("列表到了尽头"));
        assertEquals(View.VISIBLE, subs.findViewById(R.id.tv_recharge).getVisibility());
        subs.findViewById(R.id.tv_recharge).performClick();
        ((JListView) ShadowDialog.getLatestDialog().findViewById(R.id.jv_subscription)).getChildView(1).performClick();
        confirmSubscribe();
        assertTrue(Launch.idleUntil(10, () -> Launch.server().gold(1002) == 120000 - 8000));
        assertTrue(Launch.idleUntil(10, () -> shown(R.id.tv_subscription_term).size() == 2));
    }

    @Test
    public void withoutHistoryTheProductsShowWithTheirHeaderAndSubscribe() throws Exception {
        open("13900139000", "12345678");
        PagerSlidingTabStrip strip = subs.findViewById(R.id.pager_tabstrip);
        // Tab 1 is the page where this user has no history, so it shows the product header.
        strip.getTabsLayout().getChildAt(1).performClick();
        assertTrue(Launch.idleUntil(10, () -> shown(R.id.tv_header_desc).contains("订阅期内高级版免费阅读")));
        assertEquals(Arrays.asList("3个月", "12个月"), shown(R.id.tv_subscription_duration));
        assertEquals(Arrays.asList("45金币", "168金币"), shown(R.id.tv_subscription_count));
        assertTrue(ShadowToast.showedToast("已经是最后一页了"));
        ListView list = productList();
        tapRow(list, 1); // the first product, under the header
        confirmSubscribe();
        // Membership of type 11 for 1002 shows the purchase reached the server, after which the
        // page reloads as a history.
        assertTrue(Launch.idleUntil(10, () -> Launch.server().isMember(1002, 11)));
        // the page reloads: now a history, the header gone
        assertTrue(Launch.idleUntil(10, () -> shown(R.id.tv_subscription_term).contains("UGP高级版" + LocalDate.now() + "至"
                + LocalDate.now().plusMonths(3).minusDays(1)) && shown(R.id.tv_header_desc).isEmpty()));
        // a history row offers nothing to buy
        Dialog last = ShadowDialog.getLatestDialog();
        tapRow(list, 0);
        // A dialog opened by the history row would become the latest one, so the same instance
        // proves nothing was offered.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /** The list of the page that shows the product header. */
    private ListView productList() {
        View v = subs.getWindow().getDecorView().findViewById(R.id.tv_header_desc);
        // Walks up from the header text through its parents until the enclosing ListView is found.
        while (!(v instanceof ListView)) {
            v = (View) v.getParent();
        }
        return (ListView) v;
    }

    @Test
    public void tooFewCoinsGoToChargeInstead() throws Exception {
        open("fan@example.com", "qwerty123");
        assertTrue(Launch.idleUntil(10, () -> shown(R.id.tv_header_desc).contains("开通UCG会员，购买杂志享会员价")));
        // User 1003 lacks the gold: confirming shows the top-up toast and starts ChargeActivity,
        // and no type 1 membership is granted.
        tapRow(productList(), 1);
        confirmSubscribe();
        assertTrue(ShadowToast.showedToast("余额不足，请先充值！"));
        assertEquals(ChargeActivity.class.getName(), shadowOf(subs).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Launch.server().isMember(1003, 1));
    }

    @Test
    public void withNeitherHistoryNorProductsTheEmptyTextShows() throws Exception {
        open("fan@example.com", "qwerty123", 1);
        assertTrue(Launch.idleUntil(10, () -> shown(R.id.tv_empty).contains("您还没有订阅记录")));
        // With nothing to show, the recharge entry is hidden as well.
        assertEquals(View.GONE, subs.findViewById(R.id.tv_recharge).getVisibility());
    }
}
