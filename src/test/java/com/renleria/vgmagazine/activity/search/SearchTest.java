/*
 * Covers the search screen and its results. The first test opens search from the shop's title
 * icon, then runs searches with the button and with the keyboard action. It uses the
 * ActivityController's pause and resume to make the screen re-read its saved history. The second
 * test opens results for a word, taps one into the detail page and logs in there. It then drives a
 * second results screen's scroll listener by hand to check paging, including a page the server
 * refuses.
 */
package com.renleria.vgmagazine.activity.search;

import static com.renleria.vgmagazine.activity.BookDetailActivityTest.loaded;
import static com.renleria.vgmagazine.activity.BookDetailActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.bean.MagazineListItemBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 7 and 8: search with history and recommendations, the paged results and a tap to the detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class SearchTest {
    @After
    public void tearDown() {
        Launch.stop();
    }

    static List<String> names(android.app.Activity a) {
        return Launch.visibleTexts(a.getWindow().getDecorView(), R.id.tv_magazine_name);
    }

    static List<String> history(SearchActivity s) {
        // Reads only the texts inside the history tag layout.
        return Launch.visibleTexts(s.findViewById(R.id.tfl_search_history), 0);
    }

    @Test
    public void historyKeepsAndClearsWordsAndRecommendationsShow() throws Exception {
        MainActivity main = Launch.start();
        main.findViewById(R.id.iv_title_left_second).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The controller is kept because pause and resume are what make the screen show the
        // updated history.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity s = c.get();
        assertTrue(Launch.idleUntil(10, () -> names(s).contains("UGP高级版2026年第4期"))); // the server's recommendations
        assertTrue(history(s).isEmpty());
        EditText ed = s.findViewById(R.id.ed_search_content);
        // Input of only spaces counts as empty: a toast appears and no activity is started.
        ed.setText("   ");
        s.findViewById(R.id.btn_search).performClick();
        assertEquals("搜索内容为空哦", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(s).getNextStartedActivity());
        ed.setText("UGP");
        s.findViewById(R.id.btn_search).performClick();
        // Both the search button and the keyboard search action start the results with the word as
        // titleText.
        assertEquals("UGP", shadowOf(s).getNextStartedActivity().getStringExtra("titleText"));
        ed.setText("游戏机");
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("游戏机", shadowOf(s).getNextStartedActivity().getStringExtra("titleText"));
        c.pause().resume(); // back from the results
        // The newest word comes first.
        assertEquals(Arrays.asList("游戏机", "UGP"), history(s));
        ed.setText("UGP"); // a repeated word moves to the front, not twice
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        c.pause().resume();
        assertEquals(Arrays.asList("UGP", "游戏机"), history(s));
        // Clearing empties both the shown list and the saved one; the resume afterwards proves it
        // stays empty.
        s.findViewById(R.id.tv_search_clean_history).performClick();
        assertTrue(history(s).isEmpty());
        c.pause().resume();
        assertTrue(history(s).isEmpty());
    }

    @Test
    public void resultsPageInOnceAndATapOpensTheDetailWhichRechecksOwnershipOnLogin() throws Exception {
        Launch.start();
        SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("titleText", "UGP")).setup().get();
        // The word "UGP" matches exactly 4 magazines.
        assertTrue(Launch.idleUntil(10, () -> names(r).size() == 4));
        GridView grid = r.findViewById(R.id.load_more_grid_view);
        int at = names(r).indexOf("UGP高级版2026年第1期");
        // The same index is used as both child index and position, which holds while the grid
        // shows its rows from the first item.
        grid.performItemClick(grid.getChildAt(at), at, at);
        BookDetailActivity d = loaded(next(r, BookDetailActivity.class), "UGP高级版2026年第1期");
        assertTrue(d.findViewById(R.id.btn_bookdetail_buy).isShown());
        assertFalse(d.findViewById(R.id.btn_bookdetail_readnow).isShown());
        // This account owns the magazine, so the open detail page switches from buy to read after
        // the login.
        Launch.login("13900139000", "12345678"); // owns it: the page re-checks and offers reading
        assertTrue(Launch.idleUntil(10, () -> d.findViewById(R.id.btn_bookdetail_readnow).isShown()));
        assertFalse(d.findViewById(R.id.btn_bookdetail_buy).isShown());

        // 20 matches, 9 a page: a load-more right after the first reply adds page 2, no page 1 again
        // (meant for slip 11; it passes on the old code too)
        SearchResultActivity many = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("titleText", "游戏机")).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The main looper is run one task at a time until the first page arrives. This way the
        // load-more below fires right after the first reply, not after other queued work. When the
        // looper is idle the loop sleeps 20 ms, and it gives up after 10 s.
        for (long end = System.currentTimeMillis() + 10000; many.gridviewList.isEmpty() && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask(); // replies one at a time, as they come
            }
        }
        AbsListView list = many.findViewById(R.id.load_more_grid_view);
        // The grid's private mOnScrollListener field is read by reflection so the test can call
        // the listener directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // First item 0, 9 visible, 9 in total: the last item is on screen. The idle state that
        // follows is what asks for the next page.
        scroll.onScroll(list, 0, 9, 9); // the user scrolls to the end
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Launch.idleUntil(10, () -> many.gridviewList.size() >= 18));
        // A further idle leaves time for any duplicate first page to arrive before the counts are
        // checked.
        Launch.idleUntil(2, () -> false);
        Set<Integer> ids = new HashSet<>();
        for (MagazineListItemBean m : many.gridviewList) {
            ids.add(m.getId());
        }
        assertEquals(18, many.gridviewList.size());
        // 18 entries with 18 distinct ids means pages 1 and 2 are each present once.
        assertEquals(18, ids.size());
        // a page the server refuses is asked for again on the next scroll, not skipped
        Launch.server().refuse("getMagazineList.json", "系统繁忙");
        // First item 9, 9 visible, 18 in total: the end is reached again, so page 3 is requested
        // and refused with the server's message.
        scroll.onScroll(list, 9, 9, 18);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Launch.idleUntil(10, () -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast())));
        Launch.server().refuse("getMagazineList.json", null);
        scroll.onScroll(list, 9, 9, 18);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // With 20 matches at 9 a page, page 3 carries the last 2.
        assertTrue(Launch.idleUntil(10, () -> many.gridviewList.size() > 18)); // page 3, the last
    }
}
