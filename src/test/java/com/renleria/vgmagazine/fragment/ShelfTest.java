/*
 * Drives the shelf tab, MainActivity's second tab, with its "all" and "downloaded" pages, and
 * shares its helpers as statics with other tests; SettingFragmentTest uses network. shelf starts
 * the app with storage granted and may log in. page finds the pages inside the shelf fragment,
 * cells and cell read a page's grid by magazine name, and status asks TasksManager for a cell's
 * download state. network sets the phone's connection, download waits for a finished download, and
 * open builds the reader from the shelf's intent. The tests cover the login prompt, order and type
 * filter, editions, pause and resume, network rules, deleting, offline trials and a refused
 * storage permission.
 */
package com.renleria.vgmagazine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.activity.BookDetailActivityTest;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.pdf.MuPDFActivity;
import com.renleria.vgmagazine.download.TasksManager;
import com.renleria.vgmagazine.widget.MyTaskViewHolder;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 1-4: the shelf's "all" tab, downloads from it, opening a download, the "downloaded" tab and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class ShelfTest {
    // Two issues user 1001 owns; MAG5 comes first when the newest is first.
    public static final String MAG5 = "游戏机实用技术2026年第5期", MAG1 = "游戏机实用技术2026年第1期";

    @After
    public void tearDown() {
        Launch.stop();
    }

    /** Starts the app (the user allows storage), opens the shelf tab and, with an account, logs in. */
    public static MainActivity shelf(String account, String password) throws Exception {
        MainActivity a = Launch.start();
        // Storage is granted up front so downloads do not stop at a permission request;
        // storageRefusedOnceIsAskedAgain denies it again afterwards.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        // Waits up to 2 for the "all" page to resume; the result is not asserted.
        Launch.idleUntil(2, () -> page(a, 0) != null && page(a, 0).isResumed());
        if (account != null) {
            // Logged out, the page shows a login dialog, which is closed before the login.
            dismissLatestDialog();
            Launch.login(account, password);
            // After the login the page reloads; this waits until it shows at least one cell.
            assertTrue(Launch.idleUntil(20, () -> cells(a, 0).size() > 0));
        }
        return a;
    }

    /** The shelf's page: 0 "all", 1 "downloaded". */
    static BaseShelfFragment page(MainActivity a, int i) {
        // The pages are children of the fragment tagged "bookshelf"; the result is null when the
        // tab never opened or no page of that kind exists yet.
        Fragment shelf = a.getSupportFragmentManager().findFragmentByTag("bookshelf");
        List<Fragment> pages = shelf == null ? Collections.emptyList() : shelf.getChildFragmentManager().getFragments();
        for (Fragment f : pages) {
            // i of 0 selects AllBookFragment and any other value DownloadedBookFragment.
            if (i == 0 ? f instanceof AllBookFragment : f instanceof DownloadedBookFragment) {
                return (BaseShelfFragment) f;
            }
        }
        return null;
    }

    /** The magazine names the page's grid shows, in order. */
    static List<String> cells(MainActivity a, int i) {
        BaseShelfFragment p = page(a, i);
        // An empty list while the page or its grid is not shown, so size waits work before the
        // grid appears.
        return p == null || !p.recyclerView.isShown() ? new ArrayList<>()
                : Launch.visibleTexts(p.recyclerView, R.id.tv_magazine_name);
    }

    static View cell(MainActivity a, int i, String name) {
        // Only attached children are searched, so the named cell must be laid out; otherwise an
        // AssertionError is thrown.
        ViewGroup grid = page(a, i).recyclerView;
        for (int c = 0; c < grid.getChildCount(); c++) {
            if (Launch.visibleTexts(grid.getChildAt(c), R.id.tv_magazine_name).contains(name)) {
                return grid.getChildAt(c);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    static int status(View cell) {
        // The cell's tag is its MyTaskViewHolder with the task id and file path. The tests expect
        // 0 before a download, 3 while the cell shows a percentage and -2 after a pause.
        MyTaskViewHolder h = (MyTaskViewHolder) cell.getTag();
        return TasksManager.getImpl().getStatus(h.id, h.path);
    }

    public static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog is showing; otherwise every shown text in the dialog's window.
        return d == null || !d.isShowing() ? new ArrayList<>() : Launch.visibleTexts(d.getWindow().getDecorView(), 0);
    }

    /** Taps the clickable view holding the text in the shown dialog. */
    public static void tapInDialog(String text) throws Exception {
        // Waits up to 2 for the text to appear in the latest dialog.
        Launch.idleUntil(2, () -> dialogTexts().contains(text));
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // The matched text view may have no listener, so the walk climbs to the first parent that
        // has one, such as the row or button holding the text.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View find(View v, String text) {
        // Matches the whole text exactly, searching depth first.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    static void dismissLatestDialog() {
        // Does nothing when no dialog has been shown.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** The network the phone is on (the host's part): Wi-Fi, mobile data or none. */
    public static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed state and the plain state both follow connected, so false gives a network
        // of the given type that is not connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Taps a not-downloaded cell on Wi-Fi and waits for the download to finish. */
    public static void download(MainActivity a, String name) throws Exception {
        // On Wi-Fi no mobile-data question comes up, so the tap starts the download at once.
        network(ConnectivityManager.TYPE_WIFI, true);
        cell(a, 0, name).performClick();
        // Finished means TasksManager counts the status as downloaded and the cell's progress
        // overlay is hidden.
        assertTrue(name, Launch.idleUntil(20, () -> TasksManager.getImpl().isDownloaded(status(cell(a, 0, name)))
                && !cell(a, 0, name).findViewById(R.id.rl_download_progress).isShown()));
    }

    /** Taps a downloaded cell and builds the reader from the intent the shelf starts. */
    public static MuPDFActivity open(MainActivity a, int page, String name) throws Exception {
        cell(a, page, name).performClick();
        // The shelf must have started MuPDFActivity; its intent is then used to build the reader.
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(MuPDFActivity.class, reader).setup().get();
    }

    static boolean isPdf(String path) throws Exception {
        // Compares the first five bytes with the PDF header, so a file that is still scrambled
        // fails; a file shorter than five bytes throws.
        return new String(Files.readAllBytes(new File(path).toPath()), 0, 5, "ISO-8859-1").equals("%PDF-");
    }

    /** Job 1. */
    @Test
    public void allTabAsksToLogInThenShowsOwnedMagazinesFilteredAndOrdered() throws Exception {
        MainActivity a = shelf(null, null);
        BaseShelfFragment all = page(a, 0);
        // Logged out, the page shows the login empty text and a dialog offering to log in.
        assertEquals("登录才能使用书架哦", all.tv_empty.getText().toString());
        assertTrue(all.rl_empty.isShown());
        assertTrue(dialogTexts().toString(), dialogTexts().contains("立即登录"));
        dismissLatestDialog();
        Launch.login("13800138000", "password123");
        assertTrue(Launch.idleUntil(20, () -> cells(a, 0).size() == 2));
        assertEquals(Arrays.asList(MAG5, MAG1), cells(a, 0));     // newest first
        // The server's shelf for user 1001 is ids 101 and 105.
        assertEquals(Arrays.asList(101, 105), Launch.server().shelf(1001));
        assertFalse(Launch.visibleTexts(cell(a, 0, MAG1), 0).contains("100%")); // not downloaded here
        // The time filter flips the order to oldest first.
        a.findViewById(R.id.rl_filter_time).performClick();
        Launch.idleUntil(1, () -> false);
        assertEquals(Arrays.asList(MAG1, MAG5), cells(a, 0));
        // the category drop-down holds the owned magazines' types; picking one filters by it
        assertEquals(Arrays.asList("全部类别", "杂志"), typeNames(all));
        ListView types = listView(all.getView());
        // Position 1 is the one owned type, so both issues stay and the picked name shows on the
        // page.
        types.performItemClick(null, 1, 1);
        Launch.idleUntil(1, () -> false);
        assertEquals(2, cells(a, 0).size());
        assertTrue(Launch.visibleTexts(all.getView(), 0).contains("杂志"));
        // the receiver for the login broadcast is registered once per shelf page, however often it starts
        ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).performClick();
        ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        Launch.idleUntil(1, () -> false);
        // Counts the app's registered receivers that are BaseShelfFragment.LoginReceiver; 2 means
        // one for each page after the shelf tab was left and reopened.
        long receivers = shadowOf((Application) RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof BaseShelfFragment.LoginReceiver).count();
        assertEquals(2, receivers);
    }

    /** Jobs 2 and 3, and the phone edition's full link (slip 12). */
    @Test
    public void downloadAsksEditionPausesResumesDescramblesAndOpens() throws Exception {
        MainActivity a = shelf("13900139000", "12345678");
        String mag = "UGP高级版2026年第1期";
        // A rate of 600 keeps the download slow enough to pause mid-way; setting it to 0 later
        // lets it finish.
        Launch.server().setFileRate(600);
        cell(a, 0, mag).performClick();
        // Three texts: the dialog's title and the two editions.
        Launch.idleUntil(2, () -> dialogTexts().size() == 3);
        assertEquals(Arrays.asList("设置", "手机版", "普通版"), dialogTexts());
        tapInDialog("手机版");
        tapInDialog("确定");                                          // "当前处在非WiFi网络下，确定下载？"
        assertTrue(Launch.idleUntil(10, () -> status(cell(a, 0, mag)) == 3));  // progress: the cell shows n%
        assertTrue(((TextView) cell(a, 0, mag).findViewById(R.id.tv_magazine_download)).getText().toString().endsWith("%"));
        cell(a, 0, mag).performClick();                               // pause
        assertTrue(Launch.idleUntil(5, () -> status(cell(a, 0, mag)) == -2));
        // While paused, the cell's download text is empty.
        assertEquals("", ((TextView) cell(a, 0, mag).findViewById(R.id.tv_magazine_download)).getText().toString());
        Launch.server().setFileRate(0);
        cell(a, 0, mag).performClick();                               // resume: no edition question, the Wi-Fi one again
        assertTrue(dialogTexts().contains("当前处在非WiFi网络下，确定下载？"));
        tapInDialog("确定");
        assertTrue(Launch.idleUntil(20, () -> TasksManager.getImpl().isDownloaded(status(cell(a, 0, mag)))
                && !cell(a, 0, mag).findViewById(R.id.rl_download_progress).isShown()));
        String path = ((MyTaskViewHolder) cell(a, 0, mag).getTag()).path;
        // The phone edition is saved under the user's folder 1002 with the "-phone" name, and it
        // is a PDF once descrambled.
        assertTrue(path, path.endsWith("Shelf/1002/ugp-2026-01-phone"));
        assertTrue(isPdf(path));
        MuPDFActivity reader = open(a, 0, mag);                       // the edition is remembered: no question
        // The reader opens at page 1 of 4 and draws the page image.
        assertEquals("1/4", ((TextView) reader.findViewById(R.id.tv_reader_pagenum)).getText().toString());
        assertTrue(Launch.idleUntil(10, () -> ((android.widget.ImageView) reader.findViewById(R.id.iv_reader_page)).getDrawable() != null));
    }

    /** The download's branches: on Wi-Fi no question, offline a toast, a cancelled question, a reused cell. */
    @Test
    public void downloadRules() throws Exception {
        MainActivity a = shelf("13800138000", "password123");
        // On mobile data a tap asks first; cancelling leaves the status at 0.
        network(ConnectivityManager.TYPE_MOBILE, true);
        cell(a, 0, MAG1).performClick();
        tapInDialog("取消");
        Launch.idleUntil(1, () -> false);
        assertEquals(0, status(cell(a, 0, MAG1)));
        // A Wi-Fi network that is not connected gives the no-network toast instead of a download.
        network(ConnectivityManager.TYPE_WIFI, false);
        cell(a, 0, MAG1).performClick();
        assertEquals("没有网络连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // on Wi-Fi it starts at once; its cell is then reused for a guide (the category filter hides
        // the issue) before the file is in: it is descrambled all the same
        network(ConnectivityManager.TYPE_WIFI, true);
        // Guide 203 is added to the server's shelf; tapping the tab again reloads it as a third
        // cell.
        Launch.server().addToShelf(1001, 203);
        ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        assertTrue(Launch.idleUntil(10, () -> cells(a, 0).size() == 3));
        a.findViewById(R.id.rl_filter_time).performClick();          // oldest first: the issue in the first cell
        Launch.idleUntil(1, () -> false);
        assertEquals(MAG1, cells(a, 0).get(0));
        Launch.server().setFileRate(1000);
        cell(a, 0, MAG1).performClick();
        // The task id is read right after the tap, before the type filter binds this cell to the
        // guide.
        int id = ((MyTaskViewHolder) cell(a, 0, MAG1).getTag()).id;
        // Picks the guides type by its index in the type list; the task, found by its id, must
        // still end as a PDF.
        listView(page(a, 0).getView()).performItemClick(null, typeNames(page(a, 0)).indexOf("攻略本"), 0);
        Launch.idleUntil(1, () -> false);
        assertEquals(Collections.singletonList("赛车游戏入门手册"), cells(a, 0));
        assertTrue(Launch.idleUntil(20, () -> TasksManager.getImpl().isDownloaded(TasksManager.getImpl().getStatus(id, TasksManager.getImpl().getbyId(id).getPath()))));
        Launch.idleUntil(1, () -> false);
        assertTrue(isPdf(TasksManager.getImpl().getbyId(id).getPath()));
    }

    /** Job 4: only downloads show; delete mode and a long press ask first; the magazine stays owned. */
    @Test
    public void downloadedTabShowsDownloadsAndDeletes() throws Exception {
        MainActivity a = shelf("13800138000", "password123");
        // Downloaded on Wi-Fi through the helper.
        download(a, MAG5);
        ViewGroup tabs = a.findViewById(R.id.section_indicator);
        // Children 0 and 1 of section_indicator switch between the "all" and "downloaded" pages.
        tabs.getChildAt(1).performClick();
        assertTrue(Launch.idleUntil(10, () -> cells(a, 1).equals(Collections.singletonList(MAG5))));
        // The file path comes from TasksManager by the cell's task id.
        String path5 = TasksManager.getImpl().getbyId(((MyTaskViewHolder) cell(a, 1, MAG5).getTag()).id).getPath();
        // its file gone behind the app's back, a tap here downloads it again
        assertTrue(new File(path5).delete());
        cell(a, 1, MAG5).performClick();
        assertTrue(Launch.idleUntil(20, () -> new File(path5).exists()));
        Launch.idleUntil(2, () -> false);                             // its end: the file is descrambled
        assertTrue(isPdf(path5));
        tabs.getChildAt(0).performClick();
        download(a, MAG1);
        tabs.getChildAt(1).performClick();
        assertTrue(Launch.idleUntil(10, () -> cells(a, 1).size() == 2));
        // long press, cancelled: nothing goes
        cell(a, 1, MAG1).performLongClick();
        // The long-press dialog names the magazine it would delete.
        assertTrue(dialogTexts().contains("确认删除 《" + MAG1 + "》 这本杂志？"));
        tapInDialog("取消");
        assertEquals(2, cells(a, 1).size());
        // delete mode, then a tap and confirm
        page(a, 1).btn_delete.performClick();
        Launch.idleUntil(1, () -> false);
        assertTrue(cell(a, 1, MAG5).findViewById(R.id.iv_magazineinfo_delete).isShown());
        cell(a, 1, MAG5).performClick();
        tapInDialog("确认");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Launch.idleUntil(10, () -> cells(a, 1).equals(Collections.singletonList(MAG1))));
        // Deleting also removes the file from disk.
        assertFalse(new File(path5).exists());
        // long press, confirmed: the shelf is empty, the magazines stay owned and on the "all" tab
        cell(a, 1, MAG1).performLongClick();
        tapInDialog("确认");
        assertTrue(Launch.idleUntil(10, () -> "书架空空如也".equals(page(a, 1).tv_empty.getText().toString()) && cells(a, 1).isEmpty()));
        // Deleting downloads leaves the server's shelf unchanged.
        assertEquals(Arrays.asList(101, 105), Launch.server().shelf(1001));
        tabs.getChildAt(0).performClick();
        assertTrue(Launch.idleUntil(10, () -> cells(a, 0).size() == 2));
    }

    /** Logged out and offline, a reload of the shelf lists the trials on the phone: they open and delete. */
    @Test
    public void loggedOutOfflineShelfOpensAndDeletesTrials() throws Exception {
        MainActivity a = Launch.start();
        Launch.login("13800138000", "password123");
        network(ConnectivityManager.TYPE_WIFI, true);
        // The trial button downloads the trial, and its text changes to the read-trial text when
        // done.
        BookDetailActivity d = BookDetailActivityTest.openFromShop(a, "游戏机实用技术2026年第20期");
        TextView trial = d.findViewById(R.id.btn_bookdetail_tryfree);
        trial.performClick();
        assertTrue(Launch.idleUntil(20, () -> "阅读体验版".contentEquals(trial.getText())));
        TabWidget tabs = ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget();
        tabs.getChildTabViewAt(3).performClick();
        Launch.idleUntil(2, () -> a.findViewById(R.id.rl_logout) != null);
        // Logs out from the settings tab, then the phone goes offline.
        a.findViewById(R.id.rl_logout).performClick();
        tapInDialog("确定");
        network(ConnectivityManager.TYPE_WIFI, false);
        tabs.getChildTabViewAt(1).performClick();
        Launch.idleUntil(2, () -> page(a, 0) != null && page(a, 0).isResumed());
        // The login dialog is closed; reselecting the tab then lists the one trial found on the
        // phone.
        dismissLatestDialog();
        tabs.getChildTabViewAt(1).performClick();                      // reselect: the shelf reloads
        assertTrue(Launch.idleUntil(5, () -> cells(a, 0).size() == 1));
        String name = cells(a, 0).get(0);
        open(a, 0, name);
        ((ViewGroup) a.findViewById(R.id.section_indicator)).getChildAt(1).performClick();
        Launch.idleUntil(2, () -> page(a, 1) != null && page(a, 1).isResumed());
        dismissLatestDialog();
        tabs.getChildTabViewAt(1).performClick();
        assertTrue(Launch.idleUntil(5, () -> cells(a, 1).size() == 1));
        open(a, 1, name);
        cell(a, 1, name).performLongClick();
        tapInDialog("确认");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Launch.idleUntil(5, () -> cells(a, 1).isEmpty()));
    }

    /** Storage refused once, not for good: a tap asks again and, once allowed, downloads (the phone answers the request). */
    @Test
    public void storageRefusedOnceIsAskedAgain() throws Exception {
        MainActivity a = shelf("13800138000", "password123");
        Application app = RuntimeEnvironment.getApplication();
        String storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Storage is denied with the rationale flag set, as for a refusal that is not final.
        shadowOf(app).denyPermissions(storage);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        network(ConnectivityManager.TYPE_WIFI, true);
        cell(a, 0, MAG5).performClick();
        // The permission request goes through BridgeActivity, started on the application; the test
        // builds it from that intent.
        assertTrue(Launch.idleUntil(5, () -> shadowOf(app).peekNextStartedActivity() != null));
        Activity ask = Robolectric.buildActivity(BridgeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Collections.singletonList(storage), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(storage);
        // The permission is granted first, then 0, which is PackageManager.PERMISSION_GRANTED, is
        // delivered as the result, and the download goes on.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(Launch.idleUntil(20, () -> TasksManager.getImpl().isDownloaded(status(cell(a, 0, MAG5)))
                && !cell(a, 0, MAG5).findViewById(R.id.rl_download_progress).isShown()));
    }

    // Unlike findList, only children are tested, so v itself is never returned; gives the first
    // ListView depth first, or null.
    static ListView listView(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = ((ViewGroup) v).getChildAt(i) instanceof ListView ? ((ViewGroup) v).getChildAt(i) : listView(((ViewGroup) v).getChildAt(i));
            if (f != null) {
                return (ListView) f;
            }
        }
        return null;
    }

    // The names in the page's bookTypeList, in the order the drop-down's positions follow.
    static List<String> typeNames(BaseShelfFragment p) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < p.bookTypeList.size(); i++) {
            l.add(p.bookTypeList.get(i).getName());
        }
        return l;
    }
}
