/*
 * Checks the coupon screen reached from the settings tab: one user with mixed coupons sees only
 * the valid one and a refused refresh, another user sees the empty text, and a visit without a
 * login gets a dialog that leads to the login screen. openCoupons starts the app, logs in through
 * Launch, opens the settings tab and follows the coupon row to the screen it starts. tearDown
 * stops the app after each test.
 */
package com.renleria.vgmagazine.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 4 of issue 13: my coupons, opened from the settings tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class MyCouponTest {
    @After
    public void tearDown() {
        Launch.stop();
    }

    private static Activity openCoupons(String account, String password) throws Exception {
        MainActivity main = Launch.start();
        Launch.login(account, password);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        // The coupon row may not exist until the tab's content has been built, so the wait polls
        // for it before the click.
        Launch.idleUntil(5, () -> main.findViewById(R.id.rl_mycoupon) != null);
        main.findViewById(R.id.rl_mycoupon).performClick();
        return Launch.follow(main);
    }

    @Test
    public void showsOnlyTheValidCouponsWithTheirRuleAndDate() throws Exception {
        // 1001 holds a valid coupon, a used one and an expired one
        Activity coupons = openCoupons("13800138000", "password123");
        GridView grid = coupons.findViewById(R.id.load_more_grid_view);
        // Waits until at least one price is bound; the equality after it then proves only one is
        // shown, so the used and expired coupons were left out.
        assertTrue(Launch.idleUntil(10, () -> !Launch.visibleTexts(grid, R.id.tv_dialog_validcoupon_price).isEmpty()));
        assertEquals(Arrays.asList("￥ 3.0"), Launch.visibleTexts(grid, R.id.tv_dialog_validcoupon_price));
        // The rule and date texts of the same card are checked along with its price.
        assertTrue(Launch.visibleTexts(grid, 0).containsAll(Arrays.asList(
                "￥ 3.0", "定价0.0至20.0金币之间的书刊可用", "使用日期至2030-12-31")));
        // a pull the server refuses shows why and lets the header go
        in.srain.cube.views.ptr.PtrFrameLayout ptr = coupons.findViewById(R.id.load_more_grid_view_ptr_frame);
        // The refusal is set after the first load, so only the pull-to-refresh meets it; its
        // message is shown as a toast and the header must stop refreshing.
        Launch.server().refuse("allCoupon.json", "系统繁忙");
        ptr.autoRefresh();
        LoginTest.toast("系统繁忙");
        assertTrue(Launch.idleUntil(5, () -> !ptr.isRefreshing()));
    }

    @Test
    public void noCouponsShowTheEmptyTextAndLoggedOutAsksToLogIn() throws Exception {
        Activity coupons = openCoupons("fan@example.com", "qwerty123");
        assertTrue(Launch.idleUntil(10, () -> Launch.visibleTexts(coupons.getWindow().getDecorView(), 0).contains("您还没有优惠券哦")));
        // Restarting without logging in means the coupon screen built next finds no user.
        Launch.stop();
        Launch.start();
        Activity loggedOut = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        assertEquals("登录后才能查看优惠券哦!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogcontent)).getText().toString());
        // Confirming the dialog starts the login screen from the coupon screen itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogsure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }
}
