package com.renleria.vgmagazine.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.pdf.MuPDFActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.download.TasksManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Jobs 1, 5 and 6: the detail page, the trial download and the full issue (with the purchase check). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class BookDetailActivityTest {
    @After
    public void tearDown() {
        // Every test starts its own server and app through Launch.start; this releases them so the
        // next test starts clean.
        Launch.stop();
    }

    /** Taps a view as a finger does: down and up at its centre, through its window. */
    public static void tap(View v) {
        // Window coordinates, because the root view routes the events by position. The tap reaches
        // whatever lies on top there, as a finger's would, which may not be v.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // Both events share the down time t. The up follows 50 ms later, well inside the
        // long-press timeout, so it registers as a tap.
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the shown text that starts so (or the row around it that takes the click). */
    public static boolean clickText(View v, String start) {
        // Matched by prefix; the first match in depth-first order wins.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) {
            // The walk goes up from the text to the first view with a click listener (row texts
            // usually have none) and stops at the root, whose parent is not a View.
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.hasOnClickListeners()) {
                    return c.performClick();
                }
            }
        }
        // If no ancestor takes the click, the search goes on through the remaining views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), start)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> texts(Dialog d) {
        return Launch.visibleTexts(d.getWindow().getDecorView(), 0);
    }

    public static List<String> texts(Activity a) {
        return Launch.visibleTexts(a.getWindow().getDecorView(), 0);
    }

    /** The dialog now on top, after the looper ran. */
    public static Dialog dialog() throws InterruptedException {
        // Waits at most a second. The result may be null, or an older dialog that is no longer
        // showing.
        Launch.idleUntil(1, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Builds the activity the screen started (asserting one was), and lets its first replies arrive. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // The class is checked by name before building, so a wrong screen fails this assertion
        // instead of a cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the magazine of that name in the shop and opens the detail page the app starts. */
    public static BookDetailActivity openFromShop(Activity main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // Whatever an earlier call scrolled to, the search starts at the top.
        list.scrollToPosition(0); // from the top of the shop
        assertTrue("not in the shop: " + name, Launch.idleUntil(20, () -> {
            // Each round scrolls 100 px and checks only the rows now bound and shown; the 20 s
            // limit ends the search.
            list.scrollBy(0, 100); // the user scrolls down to it
            return Launch.visibleTexts(root, R.id.tv_magazine_name).contains(name);
        }));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_magazine_name);
            if (t != null && name.contentEquals(t.getText())) {
                View cell = list.getChildAt(i);
                // Scrolls a cell with its bottom cut off fully into view before tapping. With a
                // list 1000 high and the cell's bottom at 1060 it scrolls 60; a cell already in
                // full view gives 0.
                list.scrollBy(0, Math.max(0, cell.getBottom() - list.getHeight()));
                tap(cell);
                break;
            }
        }
        // next asserts that the tap started BookDetailActivity.
        return loaded(next(main, BookDetailActivity.class), name);
    }

    public static BookDetailActivity loaded(BookDetailActivity detail, String name) throws Exception {
        // the phone's storage has room for downloads (Robolectric's reports none free)
        ShadowStatFs.registerStats(detail.getFilesDir(), 100000, 90000, 90000);
        TextView title = detail.findViewById(R.id.tv_bookdetail_title);
        // A title equal to the name shows that the detail reply has been applied.
        assertTrue("detail not loaded", Launch.idleUntil(20, () -> name.contentEquals(title.getText())));
        // No view change marks these replies, so the full 2 s is idled.
        Launch.idleUntil(2, () -> false); // the ownership and member-product replies
        return detail;
    }

    /** Confirms the "not on Wi-Fi" question and waits until the download has finished. */
    static void downloadOffWifi(BookDetailActivity d, boolean trial) throws Exception {
        Dialog ask = dialog();
        // The exact texts, in order: title, question, cancel, confirm. Any change of wording or
        // layout fails here.
        assertEquals(Arrays.asList("提示", "当前处在非WiFi网络下，确定下载？", "取消", "确定"), texts(ask));
        ask.findViewById(R.id.btn_dialogsure).performClick();
        // The expected file depends on the edition's URL and the user id, as TasksManager builds
        // it.
        String path = TasksManager.getFileDownloadPath(d, trial ? d.trialUrl : d.downloadUrl, d.param_userId);
        assertTrue("not downloaded", Launch.idleUntil(20, () -> TasksManager.getImpl().isDownloaded(
                TasksManager.getImpl().getStatus(trial ? d.trialId : d.downloadId, path))));
        // One more second lets the screen react to the finished download before the caller reads
        // the button.
        Launch.idleUntil(1, () -> false);
    }

    static Intent reader(Activity detail) {
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertNotNull("reader not opened", intent);
        assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static byte[] head(String path) throws Exception {
        // Arrays.copyOf pads with zeros, so a file shorter than four bytes fails the comparison
        // instead of throwing.
        return Arrays.copyOf(Files.readAllBytes(new File(path).toPath()), 4);
    }

    @Test
    public void detailShowsTheMagazineWithPricesAndWhatTheUserMayDo() throws Exception {
        Activity main = Launch.start();
        BookDetailActivity d = openFromShop(main, "游戏机实用技术2026年第20期");
        List<String> shown = texts(d);
        // contains needs whole, equal texts, so each value must be one shown text by itself.
        for (String s : new String[]{"杂志", "2026-10-16", "12", "8.0", "开通 >", "免费试读", "购买"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // Two decimals are required, for example "大小 12.34M".
        assertTrue(shown.toString(), ((TextView) d.findViewById(R.id.tv_bookdetail_size)).getText().toString().matches("大小 \\d+\\.\\d\\dM"));
        assertNotNull(((ImageView) d.findViewById(R.id.iv_bookdetail_cover)).getDrawable());
        assertFalse(d.findViewById(R.id.btn_bookdetail_readnow).isShown()); // not owned: no full issue
        // logged out, trying or buying asks for a login
        d.findViewById(R.id.btn_bookdetail_tryfree).performClick();
        assertTrue(texts(dialog()).contains("登录后才能免费试读哦!"));
        // a free magazine offers only reading
        BookDetailActivity free = openFromShop(main, "赛车游戏入门手册");
        assertTrue(texts(free).containsAll(Arrays.asList("免费", "立即阅读")));
        assertFalse(free.findViewById(R.id.ll_bookdetail_pay_buttons).isShown());
    }

    @Test
    public void trialDownloadsAfterAskingOffWifiAndOpensInTheReader() throws Exception {
        Activity main = Launch.start();
        Launch.login("reader@example.com", "password123");
        BookDetailActivity d = openFromShop(main, "游戏机实用技术2026年第20期");
        Button trial = d.findViewById(R.id.btn_bookdetail_tryfree);
        trial.performClick();
        // Cancelled: nothing downloads and the label stays as it was.
        dialog().findViewById(R.id.btn_dialogcancel).performClick(); // declined: nothing downloads
        Launch.idleUntil(1, () -> false);
        assertEquals("免费试读", trial.getText().toString());
        trial.performClick();
        // finished, the trial button tells the trial edition (slip 1: not the full issue's label)
        downloadOffWifi(d, true);
        assertEquals("阅读体验版", trial.getText().toString());
        trial.performClick();
        Intent reader = reader(d);
        assertTrue(reader.getBooleanExtra(MuPDFActivity.BUNDLE_ISTRAIL, false));
        String path = reader.getStringExtra(MuPDFActivity.BUNDLE_PATH);
        assertTrue(path, path.endsWith("ucg-2026-20-trial"));
        assertArrayEquals("%PDF".getBytes(), head(path)); // decrypted
        // purchase check: the trial is all that came; the full issue is neither offered nor on disk
        assertFalse(d.findViewById(R.id.btn_bookdetail_readnow).isShown());
        // The download folder holds exactly one file: the trial.
        assertEquals(1, new File(path).getParentFile().list().length);
    }

    @Test
    public void ownedIssueAsksTheEditionDownloadsAndOpens() throws Exception {
        Activity main = Launch.start();
        Launch.login("13900139000", "12345678"); // UCG member who owns ugp-2026-01
        // Opened straight from the book id 1101, without going through the shop.
        BookDetailActivity d = loaded(Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(main, BookDetailActivity.class).putExtra(BookDetailActivity.BUNDLE_BOOK_ID, 1101)).setup().get(), "UGP高级版2026年第1期");
        Button read = d.findViewById(R.id.btn_bookdetail_readnow);
        assertTrue(read.isShown());
        read.performClick();
        Dialog choose = dialog();
        assertEquals("设置", texts(choose).get(0));
        assertTrue(clickText(choose.getWindow().getDecorView(), "手机版"));
        downloadOffWifi(d, false);
        assertEquals("立即阅读", read.getText().toString());
        // The numbers are joined as text, not added: "KEY_ISMOBILE_DOWNLOAD10021101".
        String key = "KEY_ISMOBILE_DOWNLOAD" + 1002 + 1101;
        assertTrue(BaseApplication.get(key, false));
        // the edition is found on disk even when the choice was not kept (slip 3: the phone edition's id)
        BaseApplication.getPreferences().edit().remove(key).commit();
        read.performClick();
        String path = reader(d).getStringExtra(MuPDFActivity.BUNDLE_PATH);
        assertTrue(path, path.endsWith("/1002/ugp-2026-01-phone") || path.endsWith("ugp-2026-01-phone"));
        assertArrayEquals("%PDF".getBytes(), head(path));
    }

    @Test
    public void freeIssueIsAcquiredFirstAndAPaidOneIsNeverFetched() throws Exception {
        Activity main = Launch.start();
        Launch.login("fan@example.com", "qwerty123"); // no coins
        // The server's id for this account, to read its shelf.
        int fan = Launch.server().userId("fan@example.com");
        BookDetailActivity free = openFromShop(main, "赛车游戏入门手册");
        Button read = free.findViewById(R.id.btn_bookdetail_readnow);
        read.performClick();
        downloadOffWifi(free, false);
        // Downloading the free issue put it on the shelf, and it is the only entry: 203.
        assertEquals(Arrays.asList(203), Launch.server().shelf(fan));
        read.performClick();
        assertArrayEquals("%PDF".getBytes(), head(reader(free).getStringExtra(MuPDFActivity.BUNDLE_PATH)));
        // a paid issue shows no read button; even a forced read only asks the server, which refuses
        BookDetailActivity paid = openFromShop(main, "独立游戏年鉴");
        assertFalse(paid.findViewById(R.id.btn_bookdetail_readnow).isShown());
        paid.findViewById(R.id.btn_bookdetail_readnow).performClick();
        // The refusal shows up only as a toast, so the test waits up to 10 s for its text.
        assertTrue(Launch.idleUntil(10, () -> "对不起，该杂志暂时不能查看".equals(ShadowToast.getTextOfLatestToast())));
        // The refused read added nothing: the shelf still holds only 203.
        assertEquals(Arrays.asList(203), Launch.server().shelf(fan));
        assertNull(shadowOf(paid).getNextStartedActivity());
        // Nothing of the paid issue reached the disk.
        assertFalse(new File(free.getFilesDir(), "Shelf/special-indie").exists());
    }
}
