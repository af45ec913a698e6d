/*
 * Exercises the shop tab of MainActivity against Launch's backend. It covers grid paging through
 * the footer, the free, UGP and magazine tabs with their corner badges, and a pull refresh. It
 * also covers the bought badge after a purchase, a retry after an unanswered load-more, the
 * category drop-down, the promotion carousel and the title bar buttons. Helpers read the grid
 * through the RecyclerView's BookShopAdapter: getData holds the magazines, and the header count
 * shifts their adapter positions. Each test must set main before calling a helper. Waits go
 * through waitFor, which fails with its message if Launch.idleUntil's limit of 20 passes.
 */
package com.renleria.vgmagazine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.activity.ExchangeActivity;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.WebviewActivity;
import com.renleria.vgmagazine.activity.search.SearchActivity;
import com.renleria.vgmagazine.activity.user.MySubscribeHistoryActivity;
import com.renleria.vgmagazine.activity.user.SysMessageActiviity;
import com.renleria.vgmagazine.adapter.BookShopAdapter;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.bean.MagazineListItemBean;
import com.renleria.vgmagazine.server.BackendServer;
import com.renleria.vgmagazine.widget.dialog.BuyDialog;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The shop tab: the list by tab, the category filter, the promotion carousel and the title bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class BookShopFragmentTest {
    // Set at the start of each test; recycler, started and the other helpers read it, so they
    // throw before it is set.
    private MainActivity main;

    @After
    public void tearDown() {
        Launch.stop();
    }

    // A stuck wait fails with a message naming what it waited for.
    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        assertTrue(what, Launch.idleUntil(20, done));
    }

    private RecyclerView recycler() {
        return main.findViewById(R.id.recycler_view);
    }

    private BookShopAdapter grid() {
        return (BookShopAdapter) recycler().getAdapter();
    }

    // Only getData is read, so header and footer rows never appear among the ids.
    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (MagazineListItemBean b : grid().getData()) {
            ids.add(b.getId());
        }
        return ids;
    }

    // True only when every magazine's name starts with prefix and there are exactly count of them.
    private boolean allNamed(String prefix, int count) {
        for (MagazineListItemBean b : grid().getData()) {
            if (!b.getName().startsWith(prefix)) {
                return false;
            }
        }
        return grid().getData().size() == count;
    }

    /** The corner badge of the grid's i-th magazine: its picture, or 0 when hidden. */
    private int badge(int i) throws Exception {
        // Adapter positions put the header first, so with one header magazine 0 is at position 1.
        int position = grid().getHeaderLayoutCount() + i;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the cell is scrolled to and waited for first.
        recycler().scrollToPosition(position);
        waitFor("cell not shown", () -> recycler().findViewHolderForAdapterPosition(position) != null);
        ImageView corner = recycler().findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.iv_magazineinfo_righttop_corner);
        // getCreatedFromResId names the resource the drawable was made from, which the tests
        // compare with R.mipmap ids; a hidden corner gives 0.
        return corner.getVisibility() != View.VISIBLE ? 0 : shadowOf(corner.getDrawable()).getCreatedFromResId();
    }

    /** Scrolls to the grid's end (the footer asks for the next page) and waits for the count. */
    private void scrollToEndFor(int count) throws Exception {
        scrollToEnd();
        // The message carries the current size, so a timeout shows how far paging got.
        waitFor("grid did not grow to " + count + ": " + ids().size(), () -> grid().getData().size() == count);
    }

    /** Stops the glide to the top a refresh starts, as a finger on the list does, and scrolls to the end. */
    private void scrollToEnd() {
        recycler().stopScroll();
        // getItemCount counts the header and the footer as well, so the last position is the
        // footer, whose showing asks for the next page.
        recycler().scrollToPosition(grid().getItemCount() - 1);
    }

    private String footer() {
        // The texts Launch.visibleTexts gives for the recycler, joined into one string for
        // contains checks such as the retry text.
        return String.valueOf(Launch.visibleTexts(recycler(), 0));
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is closed, so the hint assertions fail
        // with a message rather than throwing.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.tv_dialogcontent)).getText().toString() : null;
    }

    private Intent started() {
        // getNextStartedActivity takes the intent off the queue: each call returns the next
        // intent, and null when nothing more was started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shopListByTabPagesRefreshesAndBadges() throws Exception {
        main = Launch.start();
        // Pages of 9 grow the list to 18, then 27, then 29, where the last page holds only 2.
        waitFor("first page", () -> grid().getData().size() == 9);
        scrollToEndFor(18);
        scrollToEndFor(27);
        scrollToEndFor(29);
        scrollToEnd();
        // A condition that never holds makes idleUntil run its full limit of 1, used here as a
        // plain wait after the extra scroll.
        Launch.idleUntil(1, () -> false);
        // As many distinct ids as the list holds means no page was added twice.
        assertEquals(29, new HashSet<>(ids()).size());
        // The item count is the header plus the 29 magazines, with no row after them.
        assertEquals("the list does not end", grid().getHeaderLayoutCount() + 29, grid().getItemCount());
        recycler().scrollToPosition(0);
        // The tabs sit in the grid's header, so they can be found only after scrolling back to
        // position 0.
        waitFor("header back in view", () -> main.findViewById(R.id.tv_tab_free) != null);
        main.findViewById(R.id.tv_tab_free).performClick();
        waitFor("free list", () -> grid().getData().size() == 3);
        assertEquals(new HashSet<>(Arrays.asList(101, 102, 203)), new HashSet<>(ids()));
        for (int i = 0; i < 3; i++) {
            assertEquals(R.mipmap.icon_free, badge(i));
        }
        main.findViewById(R.id.tv_tab_ugp).performClick();
        waitFor("UGP list", () -> allNamed("UGP", 4));
        main.findViewById(R.id.tv_tab_magazine).performClick();
        waitFor("magazine list", () -> allNamed("游戏机实用技术", 18));
        // A magazine-tab issue has no corner picture, so badge returns 0.
        assertEquals(0, badge(0));
        // That tab holds 20 magazines, so one more load-more adds only 2.
        scrollToEndFor(20);
        recycler().scrollToPosition(0); // a pull starts at the top
        Launch.idleUntil(1, () -> false);
        ((BookShopFragment) main.getSupportFragmentManager().findFragmentByTag("bookshop")).onRefresh(); // the pull
        waitFor("refresh back to page 1", () -> allNamed("游戏机实用技术", 18));
    }

    /** The bought badge comes from the shelf the detail page caches after a purchase and replaces the free badge. */
    @Test
    public void boughtBadgeReplacesFreeBadge() throws Exception {
        main = Launch.start();
        Launch.login("13800138000", "password123");
        // Opens magazine 102's detail page directly with its id in the intent, not through the
        // shop.
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(main, BookDetailActivity.class).putExtra(BookDetailActivity.BUNDLE_BOOK_ID, 102)).setup().get();
        // The buy button is tapped again on each check until a BuyDialog is the latest dialog,
        // which covers a detail page still loading.
        waitFor("no buy dialog", () -> {
            detail.findViewById(R.id.btn_bookdetail_buy).performClick();
            return ShadowDialog.getLatestDialog() instanceof BuyDialog;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Waits until the cached shelf string under this key holds magazine 102.
        waitFor("shelf not cached", () -> BaseApplication.get("1001_shlef", "").contains("\"id\":102"));
        main.findViewById(R.id.tv_tab_free).performClick();
        waitFor("free list", () -> grid().getData().size() == 3);
        for (int i = 0; i < 3; i++) {
            int id = ids().get(i);
            // Every id except 203 expects the bought picture in place of the free one.
            assertEquals("magazine " + id, id == 203 ? R.mipmap.icon_free : R.mipmap.icon_bought, badge(i));
        }
    }

    /** Issue 8 slip 9: a load-more that gets no reply gives its page back and offers a retry. */
    @Test
    public void loadMoreWithoutReplyRetriesTheSamePage() throws Exception {
        main = Launch.start();
        waitFor("first page", () -> grid().getData().size() == 9);
        List<Integer> first = ids();
        // With the server stopped, the next page request gets no reply.
        Launch.server().stop();
        scrollToEnd();
        boolean retry = Launch.idleUntil(20, () -> footer().contains("加载失败，点击重试"));
        assertTrue("no retry offered: " + footer(), retry);
        // A new server is set as the proxy so the retry reaches it. The finally block stops it
        // even when an assertion fails.
        BackendServer again = BackendServer.start();
        try {
            again.useAsProxy();
            // The footer is the adapter's last position; clicking it retries the failed page.
            View footerView = recycler().findViewHolderForAdapterPosition(grid().getItemCount() - 1).itemView;
            footerView.performClick();
            scrollToEndFor(18);
            // The first 9 ids are unchanged and 18 distinct ids follow, so page 2 was requested
            // again rather than skipped.
            assertEquals(first, ids().subList(0, 9));
            assertEquals("page 2 skipped", 18, new HashSet<>(ids()).size());
            scrollToEndFor(27);
        } finally {
            again.stop();
        }
    }

    @Test
    public void categoryFilterHidesHeaderAndAllBringsItBack() throws Exception {
        main = Launch.start();
        waitFor("first page", () -> grid().getData().size() == 9);
        ViewGroup menu = main.findViewById(R.id.dropDownMenu);
        // The first ListView found depth first under the menu, which is the type list.
        ListView types = findList(menu);
        ((ViewGroup) menu.getChildAt(1)).getChildAt(0).performClick();
        waitFor("types", () -> Launch.visibleTexts(types, 0).size() == 5);
        assertEquals(Arrays.asList("全部类别", "高级版", "特刊", "攻略本", "杂志"), Launch.visibleTexts(types, 0));
        // Position 3 is the guides type; the grid then shows 203, 202 and 201 in that order.
        pick(types, 3);
        waitFor("guides", () -> ids().equals(Arrays.asList(203, 202, 201)));
        // With a category picked the grid has no header, and the tapped tab shows the picked
        // type's name.
        assertEquals(0, grid().getHeaderLayoutCount());
        assertEquals("攻略本", ((TextView) ((ViewGroup) menu.getChildAt(1)).getChildAt(0)).getText().toString());
        ((ViewGroup) menu.getChildAt(1)).getChildAt(0).performClick();
        pick(types, 0);
        // Position 0 is all types: the grid is back to 9 magazines and 201, a guide, is no longer
        // in it.
        waitFor("all types", () -> grid().getData().size() == 9 && !ids().contains(201));
        assertEquals(1, grid().getHeaderLayoutCount());
    }

    // Depth-first search for the first ListView under v, or null when there is none.
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private static void pick(ListView list, int position) {
        // getChildAt(position) matches the item only while the list's first shown child is item 0;
        // the position is also passed as the id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Advances the main looper by 300 ms so the tasks posted by the click run before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps the carousel's k-th card after scrolling it into view. */
    private void tapCard(int k) throws Exception {
        DiscreteScrollView dsv = main.findViewById(R.id.dsv_header);
        // Integer.MAX_VALUE / 2 is 1073741823, which is 7 times 153391689. With seven cards, and
        // the real position taken modulo the count, position MAX/2 + k is card k.
        int position = Integer.MAX_VALUE / 2 + k;
        dsv.scrollToPosition(position);
        waitFor("card " + k, () -> dsv.findViewHolderForAdapterPosition(position) != null);
        dsv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
    }

    /** Seven promotions (issue 8 slip 2: the card tapped is the one acted on for any count). */
    @Test
    public void carouselActsOnTheTappedPromotion() throws Exception {
        main = Launch.start();
        for (int i = 4; i < 7; i++) {
            // Three web promotions are added to the four served, so the carousel holds seven and
            // cards 4 to 6 open p4 to p6.
            Launch.server().addWebPromotion("event", "http://app.backend.example/web/p" + i + ".html");
        }
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(0).performClick(); // reselect reloads the promotions
        InfiniteScrollAdapter<?> cards = (InfiniteScrollAdapter<?>) ((DiscreteScrollView) main.findViewById(R.id.dsv_header)).getAdapter();
        // Card 6 maps to real position 6 only once all seven are loaded.
        waitFor("seven promotions", () -> cards.getRealPosition(Integer.MAX_VALUE / 2 + 6) == 6);
        tapCard(0);
        // Logged out, card 0 asks to log in before claiming coupons and card 1 before subscribing.
        // Card 2 opens detail page 120, and cards 3 and 6 open web pages.
        assertEquals("登录后才能领取优惠券哦!", dialogText());
        tapCard(1);
        assertEquals("登录后才能订阅哦!", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        tapCard(2);
        assertEquals(120, started().getIntExtra(BookDetailActivity.BUNDLE_BOOK_ID, 0));
        tapCard(3);
        assertEquals("http://app.backend.example/web/event.html", started().getStringExtra(WebviewActivity.BUNDLE_WEB_URL));
        tapCard(6);
        assertEquals("http://app.backend.example/web/p6.html", started().getStringExtra(WebviewActivity.BUNDLE_WEB_URL));

        Launch.login("fan@example.com", "qwerty123");
        tapCard(0);
        // The first claim succeeds; a second claim on the same card is refused as a repeat.
        waitFor("claim", () -> "成功领取2张优惠券".equals(ShadowToast.getTextOfLatestToast()));
        tapCard(0);
        waitFor("claim again", () -> "已经领取过优惠券啦，不能重复领取".equals(ShadowToast.getTextOfLatestToast()));
        tapCard(1);
        Dialog subscribe = ShadowDialog.getLatestDialog();
        assertTrue(subscribe.isShowing());
        // Logged in, card 1 shows the subscription dialog instead of the login prompt.
        assertEquals("开通UCG会员，购买杂志享会员价",
                ((TextView) subscribe.findViewById(R.id.tv_subscription_description)).getText().toString());
    }

    @Test
    public void titleBarAsksLoggedOutUserToLogInThenOpensScreens() throws Exception {
        main = Launch.start();
        // The arrays line up by index: each title bar view, the hint it gives when logged out, and
        // below the screen it opens when logged in.
        int[] views = {R.id.rl_title_left, R.id.iv_title_right, R.id.iv_title_right_second};
        String[] hints = {"登录后才能查看新消息哦!", "登录后才能查看订阅信息哦!", "登录后才能进行兑换哦!"};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            assertEquals(hints[i], dialogText());
            ShadowDialog.getLatestDialog().dismiss();
            // Null shows that the blocked tap started nothing.
            assertEquals(null, started());
        }
        main.findViewById(R.id.iv_title_left_second).performClick();
        // Search needs no login.
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());

        Launch.login("13800138000", "password123");
        // MainActivity is rebuilt after login, and its title bar then shows the 7 unread messages.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("unread badge", () -> Launch.visibleTexts(main.getWindow().getDecorView(), R.id.tv_title_left_dot)
                .equals(Arrays.asList("7")));
        Class<?>[] screens = {SysMessageActiviity.class, MySubscribeHistoryActivity.class, ExchangeActivity.class};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
    }
}
