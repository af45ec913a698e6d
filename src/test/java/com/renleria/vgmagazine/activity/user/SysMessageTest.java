/*
 * Drives the system-message screen end to end under Robolectric. Each test starts the main screen
 * through Launch, may log in against Launch's server, and taps the shop title bar's left button.
 * The first test checks the unread badge, the first page of five, the second page loaded from the
 * grid's footer, the end-of-list text, and the badge clearing on return. The second test empties
 * the server's messages and checks for the empty text. The third checks that a logged-out user
 * gets a dialog whose confirm button starts LoginActivity.
 */
package com.renleria.vgmagazine.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.bean.setting.SysMessageBean;
import com.renleria.vgmagazine.widget.MyLoadMoreFooterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** Job 7 of issue 13: system messages, opened from the shop's title bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class SysMessageTest {
    // Runs after every test, passed or failed, so the Launch.start each test calls is always
    // paired with a stop.
    @After
    public void tearDown() {
        Launch.stop();
    }

    // Depth-first search for the first MyLoadMoreFooterView under v, or null if there is none. A
    // leaf view ends the loop at once because of the instanceof test in its condition. The callers
    // pass the decor view and search again on each call rather than keeping a reference.
    private static View footer(View v) {
        if (v instanceof MyLoadMoreFooterView) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = footer(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void openingMarksReadClearsTheBadgeAndPagesIn() throws Exception {
        MainActivity main = Launch.start();
        Launch.login("13800138000", "password123");
        // back on the main screen (it resumes): the shop's badge counts the 7 unread messages
        new Instrumentation().callActivityOnResume(main);
        TextView badge = main.findViewById(R.id.tv_title_left_dot);
        // idleUntil reports whether the condition came true within its limit, so a timeout fails
        // the assertion instead of hanging the test.
        assertTrue(Launch.idleUntil(10, () -> badge.isShown() && badge.getText().toString().equals("7")));
        main.findViewById(R.id.rl_title_left).performClick();
        // Launch.follow gives back the activity that the click started from main, here the message
        // screen.
        Activity messages = Launch.follow(main);
        View decor = messages.getWindow().getDecorView();
        GridView grid = messages.findViewById(R.id.load_more_grid_view);
        // The grid's adapter wraps the message adapter, so the wrapped one counts messages alone:
        // 5 after the first page and 7 after the second.
        ListAdapter list = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        assertTrue(Launch.idleUntil(10, () -> list.getCount() == 5));
        // Newest first: item 0 is message 7, and after the second page item 6 is message 1.
        assertEquals("系统通知7：新一期杂志已上架", ((SysMessageBean) list.getItem(0)).getContent());
        // the next page comes in below the first (scrolled down to the footer, its load-more)
        grid.setSelection(grid.getAdapter().getCount() - 1);
        assertTrue(Launch.idleUntil(10, () -> footer(decor) != null));
        footer(decor).performClick();
        assertTrue(Launch.idleUntil(10, () -> list.getCount() == 7));
        assertEquals("系统通知1：新一期杂志已上架", ((SysMessageBean) list.getItem(6)).getContent());
        // Once the last page is in, the footer shows its end-of-list text instead of offering to
        // load more.
        assertEquals("列表到了尽头", ((TextView) footer(decor).findViewById(R.id.tv_load_more_footer)).getText().toString());
        // back on the main screen: all read, the badge is gone
        new Instrumentation().callActivityOnResume(main);
        assertTrue(Launch.idleUntil(10, () -> !badge.isShown()));
    }

    @Test
    public void withoutMessagesTheEmptyTextShows() throws Exception {
        MainActivity main = Launch.start();
        Launch.server().clearMessages();
        Launch.login("13800138000", "password123");
        main.findViewById(R.id.rl_title_left).performClick();
        View decor = Launch.follow(main).getWindow().getDecorView();
        assertTrue(Launch.idleUntil(10, () -> Launch.visibleTexts(decor, R.id.tv_empty).contains("您还没有收到消息")));
    }

    @Test
    public void loggedOutTheBadgeAsksToLogIn() throws Exception {
        MainActivity main = Launch.start();
        assertTrue(!main.findViewById(R.id.tv_title_left_dot).isShown());
        main.findViewById(R.id.rl_title_left).performClick();
        assertEquals("登录后才能查看新消息哦!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogcontent)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogsure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
