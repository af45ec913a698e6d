/*
 * Checks the recharge screen against the server that Launch exposes. The test logs in, waits for
 * the three offer rows, then taps one row while PayTask reports unpaid and another while it
 * reports paid, and reads the orders and balance back from the server each time. Two pieces of
 * state are shared with other tests: PayTask's static paid flag and the running Launch app.
 * tearDown resets both, so the next test starts unpaid with nothing running.
 */
package com.renleria.vgmagazine.activity;

import static com.renleria.vgmagazine.activity.BookDetailActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 4: recharge through the payment stand-in; the server credits only a verified payment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class ChargeActivityTest {
    @After
    public void tearDown() {
        // The flag is static, so resetting it here stops a failed run from leaving later tests
        // paid.
        PayTask.setPaidForTest(false);
        Launch.stop();
    }

    @Test
    public void unpaidOrderCreditsNothingAndAPaidOneIsVerifiedAndCredited() throws Exception {
        Launch.start();
        Launch.login("fan@example.com", "qwerty123");
        int fan = Launch.server().userId("fan@example.com");
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ListView list = charge.findViewById(R.id.lv_charge);
        // The rows arrive asynchronously after the server replies, so the count is polled rather
        // than read at once.
        assertTrue(Launch.idleUntil(10, () -> list.getChildCount() == 3));
        assertTrue(texts(charge).toString(), texts(charge).containsAll(Arrays.asList("充值", "我的金币：0", "x 600", "6 元", "x 3000", "30 元", "x 6800", "68 元")));
        // the stand-in answers "not paid": the order stays unpaid, no coins
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Launch.idleUntil(10, () -> "支付未完成，未充值".equals(ShadowToast.getTextOfLatestToast())));
        // Even the unpaid tap leaves exactly one order on the server, marked not paid.
        assertEquals(1, Launch.server().orders(fan).size());
        assertFalse(Launch.server().orders(fan).get(0).getBooleanValue("paid"));
        assertEquals(0, Launch.server().gold(fan));
        // paid: the server verifies that order and credits its coins; the screen shows the new balance
        PayTask.setPaidForTest(true);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(Launch.idleUntil(10, () -> texts(charge).contains("我的金币：3000")));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // The screen shows 3000 while the server stores 300000 for the same order, so the server's
        // figure is 100 times the shown coin count (3000 × 100 = 300000).
        assertEquals(300000, Launch.server().gold(fan));
        // The paid tap adds a second order and keeps the first one.
        assertEquals(2, Launch.server().orders(fan).size());
    }
}
