/*
 * Covers the magazine reader, its comments and its videos. reader() uses the ShelfTest helpers to
 * log in, download magazine 101 and open it from shelf slot 0. follow checks which activity was
 * started and builds it. comments reads CommentActivity's list directly, and footer with find
 * locates the grid's load-more footer. Requests are turned on and off with the Launch server's
 * refuse, and its request count proves that only one reload happened.
 */
package com.renleria.vgmagazine.activity.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.WebviewActivity;
import com.renleria.vgmagazine.fragment.ShelfTest;
import com.renleria.vgmagazine.widget.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Jobs 5-7: the reader, the comments, the videos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class ReaderTest {
    @After
    public void tearDown() {
        Launch.stop();
    }

    /** Logs in as 1001, downloads issue 1 (magazine 101: 4 pages, 7 comments, 2 videos) on the shelf and opens it. */
    public static MuPDFActivity reader() throws Exception {
        MainActivity a = ShelfTest.shelf("13800138000", "password123");
        ShelfTest.download(a, ShelfTest.MAG1);
        // Slot 0 is the first shelf entry, which is the issue just downloaded.
        return ShelfTest.open(a, 0, ShelfTest.MAG1);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Checks the class of the next started activity before building it. If nothing was started,
    // next is null and the call fails with a NullPointerException.
    static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** Job 5. */
    @Test
    public void readerShowsPagesMovesCountsCommentsAndLeadsOn() throws Exception {
        MuPDFActivity r = reader();
        ImageView page = r.findViewById(R.id.iv_reader_page);
        // The page image is rendered asynchronously, so its drawable is polled.
        assertTrue(Launch.idleUntil(10, () -> page.getDrawable() != null));
        assertEquals("1/4", text(r, R.id.tv_reader_pagenum));
        assertFalse(r.findViewById(R.id.tv_reader_prev).isEnabled());
        // The first page's drawable is kept so that a later identity check can prove a different
        // page was drawn.
        Object first = page.getDrawable();
        // The page label updates on each click without waiting: three clicks move from 1/4 to 4/4.
        for (int i = 0; i < 3; i++) {
            r.findViewById(R.id.tv_reader_next).performClick();
        }
        assertEquals("4/4", text(r, R.id.tv_reader_pagenum));
        assertFalse(r.findViewById(R.id.tv_reader_next).isEnabled());
        r.findViewById(R.id.tv_reader_prev).performClick();
        assertEquals("3/4", text(r, R.id.tv_reader_pagenum));
        assertTrue(Launch.idleUntil(10, () -> page.getDrawable() != first));
        // The comment count loads separately. Its label ends with " 7", matching the seven
        // comments of magazine 101.
        assertTrue(Launch.idleUntil(10, () -> text(r, R.id.tv_reader_comment).endsWith(" 7")));
        assertTrue(r.findViewById(R.id.tv_reader_video).isShown());
        // The video entry shows because this issue has videos; the buy entry is hidden because
        // this is not a trial.
        assertFalse(r.findViewById(R.id.tv_reader_buy).isShown());
        r.findViewById(R.id.tv_reader_comment).performClick();
        Intent comments = shadowOf(r).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(101, comments.getIntExtra("bookId", 0));
        // The comment screen receives the book id and the page being read, which is 3 after going
        // back once from 4.
        assertEquals(3, comments.getIntExtra("bookPage", 0));
        r.findViewById(R.id.tv_reader_video).performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        r.findViewById(R.id.tv_layoutright).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The reader's branches: a trial leads to buying (from the shelf: the detail page; from it: back), a broken file closes. */
    @Test
    public void readerTrialBuysAndBrokenFileCloses() throws Exception {
        MuPDFActivity r = reader();
        // Copying the reader's intent keeps the same book and file and adds only the trial flag.
        Intent trial = new Intent(r.getIntent()).putExtra(MuPDFActivity.BUNDLE_ISTRAIL, true);
        MuPDFActivity t = Robolectric.buildActivity(MuPDFActivity.class, trial).setup().get();
        assertTrue(t.findViewById(R.id.tv_reader_buy).isShown());
        t.findViewById(R.id.tv_reader_buy).performClick();
        Intent detail = shadowOf(t).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra(BookDetailActivity.BUNDLE_BOOK_ID, 0));
        assertTrue(detail.getBooleanExtra(BookDetailActivity.BUNDLE_ISFROM_TRAIL_DETAIL, false));
        // When the trial was opened from the detail page, buy just closes the reader instead of
        // opening the detail page again.
        MuPDFActivity fromDetail = Robolectric.buildActivity(MuPDFActivity.class,
                new Intent(trial).putExtra(MuPDFActivity.BUNDLE_ISFROM_DETAIL, true)).setup().get();
        fromDetail.findViewById(R.id.tv_reader_buy).performClick();
        assertTrue(fromDetail.isFinishing());
        // A path under Shelf that does not exist cannot be opened, so the reader shows a toast and
        // finishes.
        MuPDFActivity broken = Robolectric.buildActivity(MuPDFActivity.class,
                new Intent(trial).putExtra(MuPDFActivity.BUNDLE_PATH, r.getFilesDir() + "/Shelf/none")).setup().get();
        assertEquals("无法打开该杂志", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }

    // Reads commentList directly, which works because the test shares the activity's package.
    static List<String> comments(CommentActivity c) {
        List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < c.commentList.size(); i++) {
            l.add(c.commentList.get(i).getContent());
        }
        return l;
    }

    /** Job 6, with a post after paging on (the list is page 1 again, asked for once). */
    @Test
    public void commentsPageInAndPostReloads() throws Exception {
        MuPDFActivity r = reader();
        r.findViewById(R.id.tv_reader_comment).performClick();
        CommentActivity c = follow(r, CommentActivity.class);
        // The first page holds 5 of the 7 comments.
        assertTrue(Launch.idleUntil(10, () -> comments(c).size() == 5));
        // An empty message makes the app show its connection-failure toast. Passing null below
        // lifts the refusal.
        Launch.server().refuse("commentList.json", "");               // the next page is lost on the way
        footer(c).performClick();
        assertTrue(Launch.idleUntil(20, () -> "服务器连接失败".equals(ShadowToast.getTextOfLatestToast())));
        Launch.server().refuse("commentList.json", null);
        footer(c).performClick();                                     // load more: that page again
        assertTrue(Launch.idleUntil(10, () -> comments(c).size() == 7));
        // The list runs newest first, so the seventh entry is comment number 1.
        assertEquals("第1条评论：这期内容很充实", comments(c).get(6));
        c.findViewById(R.id.rl_talk_reply).performClick();
        // Sending an empty comment raises a toast and leaves the same dialog open, so it is reused
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText("第三页的攻略很实用");
        // The request count before posting; the post must add exactly one comment-list request.
        int asked = Launch.server().requests("commentList.json");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        // reloaded from page 1, asked for once: the list's first change is to page 1 with the new comment first
        assertTrue(Launch.idleUntil(10, () -> comments(c).size() != 7));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("第三页的攻略很实用", "第7条评论：这期内容很充实", "第6条评论：这期内容很充实",
                "第5条评论：这期内容很充实", "第4条评论：这期内容很充实"), comments(c));
        // A condition that is never true simply idles for the whole limit, giving any second
        // reload time to arrive.
        Launch.idleUntil(3, () -> false);
        // After the post the list holds only page 1 again, 5 entries.
        assertEquals(5, comments(c).size());
        assertEquals(asked + 1, Launch.server().requests("commentList.json"));
        c.finish();
        // Finishing the comment screen does not resume the reader here, so onResume is called
        // directly. The reader then re-reads its count, now 8.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(r);   // back in the reader
        assertTrue(Launch.idleUntil(10, () -> text(r, R.id.tv_reader_comment).endsWith(" 8")));
        // an issue without comments shows the empty text; once a post fills it, the footer's end-of-list text
        CommentActivity none = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("bookId", 103).putExtra("bookPage", 1)).setup().get();
        View page = none.getWindow().getDecorView();
        assertTrue(Launch.idleUntil(10, () -> Launch.visibleTexts(page, R.id.tv_empty).contains("还没有评论记录")));
        none.findViewById(R.id.rl_talk_reply).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText("第一条评论");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        assertTrue(Launch.idleUntil(10, () -> comments(none).size() == 1));
        // With a single comment there is nothing more to load, so the footer shows its end-of-list
        // text.
        assertTrue(Launch.idleUntil(3, () -> Launch.visibleTexts(page, R.id.tv_load_more_footer).contains("列表到了尽头")));
    }

    /** The list's "load more" footer, scrolled into view. */
    static View footer(CommentActivity c) throws Exception {
        // The footer exists only once the grid lays out its last row, so the grid selects the last
        // item and idles briefly before searching.
        android.widget.GridView g = c.findViewById(R.id.load_more_grid_view);
        g.setSelection(g.getCount() - 1);
        Launch.idleUntil(1, () -> false);
        return find(g, com.renleria.vgmagazine.widget.MyLoadMoreFooterView.class);
    }

    // Depth-first search: a view that already matches is returned without looking at its children.
    // Otherwise the first match among the children is returned, or null if there is none.
    static View find(View v, Class<?> type) {
        for (int i = 0; !type.isInstance(v) && v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return type.isInstance(v) ? v : null;
    }

    /** Comments logged out ask to log in. */
    @Test
    public void commentsLoggedOutAskToLogIn() throws Exception {
        Launch.start();
        // With nobody logged in, the comments still load their first 5.
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("bookId", 101).putExtra("bookPage", 1)).setup().get();
        assertTrue(Launch.idleUntil(10, () -> comments(c).size() == 5));
        c.findViewById(R.id.rl_talk_reply).performClick();
        // The dialog texts are passed as the message so that a failure shows what the dialog said.
        assertTrue(ShelfTest.dialogTexts().toString(), ShelfTest.dialogTexts().contains("立即登录"));
    }

    /** Job 7. */
    @Test
    public void videosListAndOpen() throws Exception {
        MuPDFActivity r = reader();
        // The video entry appears only after its data loads.
        assertTrue(Launch.idleUntil(10, () -> r.findViewById(R.id.tv_reader_video).isShown()));
        r.findViewById(R.id.tv_reader_video).performClick();
        VideoListActivity v = follow(r, VideoListActivity.class);
        ListView list = v.getListView();
        // A short idle lets the list lay out its rows before the second one is clicked.
        Launch.idleUntil(1, () -> false);
        System.out.println("DBG " + Launch.visibleTexts(list, 0));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent web = shadowOf(v).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        System.out.println("DBG " + web.getExtras());
        // Opening a video starts WebviewActivity and closes the list.
        assertTrue(v.isFinishing());
    }
}
