/*
 * Robolectric test of the share panel opened from the reader activity. panel() taps tv_layoutright
 * and returns the newest dialog only after asserting that it is a showing ShareDialog, so every
 * check starts from a fresh panel. The test taps each of the six targets in turn, expecting the
 * panel to close and the toast for that target to appear. It then repeats a WeChat tap after
 * ShelfTest.network(TYPE_WIFI, false) and finally closes a panel with its close button.
 */
package com.renleria.vgmagazine.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.ConnectivityManager;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.pdf.MuPDFActivity;
import com.renleria.vgmagazine.activity.pdf.ReaderTest;
import com.renleria.vgmagazine.fragment.ShelfTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the reader's share panel, its six targets and what the share service answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class ShareDialogTest {
    static final int[] TARGETS = {R.id.rl_share_qq, R.id.rl_share_qzone, R.id.rl_share_weibo,
            R.id.rl_share_wechat, R.id.rl_share_wechat_circle, R.id.rl_share_other};

    @After
    public void tearDown() {
        Launch.stop();
    }

    static Dialog panel(MuPDFActivity r) {
        r.findViewById(R.id.tv_layoutright).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareDialog && d.isShowing());
        return d;
    }

    @Test
    public void sharePanelHandsTheIssueToEachTarget() throws Exception {
        MuPDFActivity r = ReaderTest.reader();
        // Expected toasts in TARGETS order: both QQ targets report that no QQ client is installed,
        // Weibo that no Weibo client is, both WeChat targets that no WeChat client is, and the
        // last target that no app can share.
        String[] answers = {"没有安装QQ客户端", "没有安装QQ客户端", "没有安装微博客户端", "没有安装微信客户端", "没有安装微信客户端", "没有可以分享的应用"};
        for (int i = 0; i < TARGETS.length; i++) {
            // A new panel is opened on each pass because every tap must dismiss the previous one.
            Dialog d = panel(r);
            assertTrue(d.findViewById(TARGETS[i]).isShown());
            d.findViewById(TARGETS[i]).performClick();
            assertFalse(d.isShowing());
            assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
        }
        // offline nothing is handed on; the close button just closes
        ShelfTest.network(ConnectivityManager.TYPE_WIFI, false);
        panel(r).findViewById(R.id.rl_share_wechat).performClick();
        assertEquals("没有网络连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        Dialog d = panel(r);
        d.findViewById(R.id.btn_share_close).performClick();
        // The condition never holds, so this only idles for the full limit of 1, which gives the
        // dismissal time to run before the check.
        Launch.idleUntil(1, () -> false);
        assertFalse(d.isShowing());
    }
}
