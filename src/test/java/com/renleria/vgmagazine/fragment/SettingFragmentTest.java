/*
 * Drives the settings tab, MainActivity's fourth tab, against Launch's backend. It covers the
 * header's user and coins and their refresh, the logged-out state, picking and uploading an
 * avatar, the push and debug switches, the update check with its download notification, and
 * logout. openSettings must run first in each test because it sets main, which the other helpers
 * read. Results are checked in the views, in BaseApplication's stored values and current user, in
 * Robolectric's dialog and toast shadows, and in the server's data.
 */
package com.renleria.vgmagazine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.luck.picture.lib.entity.LocalMedia;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.user.LoginActivity;
import com.renleria.vgmagazine.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 1-3 of issue 13: the settings tab's header, avatar, switches and rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class SettingFragmentTest {
    // Set by openSettings; null until then.
    private MainActivity main;

    @After
    public void tearDown() {
        Launch.stop();
    }

    /** Starts the app, logs in if an account is given and taps the settings tab. */
    private void openSettings(String account, String password) throws Exception {
        main = Launch.start();
        if (account != null) {
            Launch.login(account, password);
        }
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        Launch.idleUntil(1, () -> false);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void confirmDialog() {
        // Confirms whatever dialog came last; the tests call it only after checking that dialog's
        // text.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogsure).performClick();
    }

    @Test
    public void headerShowsTheServersUserAndRefreshesOnReselect() throws Exception {
        openSettings("13800138000", "password123");
        assertEquals("读者小明", text(R.id.tv_username));
        assertTrue(Launch.idleUntil(10, () -> text(R.id.tv_setting_coin).equals("我的金币：50")));
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
        // coins change on the server; tapping the tab again refreshes the header
        Launch.server().setGold(1001, 123456);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        assertTrue(Launch.idleUntil(10, () -> text(R.id.tv_setting_coin).equals("我的金币：1234")));
        // offline, a pull says so and its spinner stops
        ShelfTest.network(ConnectivityManager.TYPE_WIFI, false);
        SettingFragment setting = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("setting");
        SwipeRefreshLayout pull = setting.getView().findViewById(R.id.swipe_refresh_layout);
        // The spinner is turned on by hand so the check that onRefresh turned it off means
        // something.
        pull.setRefreshing(true);
        setting.onRefresh();
        assertEquals("没有网络连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void loggedOutOffersLoginAndTheAvatarOpensIt() throws Exception {
        openSettings(null, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertFalse(main.findViewById(R.id.ll_user_logined_container).isShown());
        assertFalse(main.findViewById(R.id.rl_logout).isShown());
        main.findViewById(R.id.iv_user_head).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The gallery's part: the user taps the avatar, then picks and crops an image or cancels (null). */
    private void pick(File cut) throws Exception {
        Launch.idleUntil(1, () -> false); // the picker ignores a second tap within a moment
        main.findViewById(R.id.iv_user_head).performClick();
        // The avatar tap started the gallery; the result is delivered against that intent.
        Intent gallery = shadowOf(main).getNextStartedActivity();
        if (cut == null) {
            // RESULT_CANCELED with no data intent is the cancel path, answered with the cancel
            // toast.
            shadowOf(main).receiveResult(gallery, Activity.RESULT_CANCELED, null);
            return;
        }
        LocalMedia media = new LocalMedia();
        // The media is marked as cut and given the cut file's path, then returned as a one-element
        // list under "extra_result_media".
        media.setCut(true);
        media.setCutPath(cut.getPath());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_result_media", new ArrayList<>(Arrays.asList(media))));
    }

    @Test
    public void pickedAvatarIsUploadedAndCancelSaysSo() throws Exception {
        openSettings("13800138000", "password123");
        // The avatar URL before any upload, so the later check can show it changed.
        String before = Launch.server().avatar(1001);
        pick(null);
        assertTrue(ShadowToast.showedToast("取消修改头像"));
        // an empty file: the server's error
        File cut = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.png");
        // createNewFile leaves a zero-length file, which gets the server's error.
        cut.createNewFile();
        pick(cut);
        assertTrue(Launch.idleUntil(10, () -> ShadowToast.showedToast("请选择头像图片")));
        try (FileOutputStream out = new FileOutputStream(cut)) {
            // An 8 by 8 PNG written into the same file gives a real image for the upload that
            // succeeds.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(cut);
        assertTrue(Launch.idleUntil(10, () -> ShadowToast.showedToast("头像修改成功")));
        // The new URL must differ from before and equal the avatar URL of the user BaseApplication
        // holds.
        assertTrue(Launch.idleUntil(10, () -> !before.equals(Launch.server().avatar(1001)) && Launch.server().avatar(1001)
                .equals(BaseApplication.getInstance().getUser_2().getAvatarUrl())));
    }

    @Test
    public void pushSwitchAsksBeforeOffAndDebugSwitchLogsOut() throws Exception {
        openSettings("13800138000", "password123");
        main.findViewById(R.id.iv_settings_push).performClick();
        assertEquals("关闭后,您将无法获得最新的重要资讯通知哦!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogcontent)).getText().toString());
        // Push defaults to on: turning it off stores false only after the confirm, and turning it
        // back on asks nothing.
        assertTrue(BaseApplication.get("KEY_PUSH_ENABLE", true));
        confirmDialog();
        assertFalse(BaseApplication.get("KEY_PUSH_ENABLE", true));
        main.findViewById(R.id.iv_settings_push).performClick();
        assertTrue(BaseApplication.get("KEY_PUSH_ENABLE", false));
        // The debug switch stores debug mode, clears the user and brings back the login entry.
        main.findViewById(R.id.iv_settings_debug).performClick();
        assertTrue(BaseApplication.get(AppConfig.KEY_IS_DEBUG_MODE, false));
        assertNull(BaseApplication.getInstance().getUser_2());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void versionOffersTheUpdateAndDownloadsItWithANotification() throws Exception {
        openSettings(null, null);
        // Where the update is expected: "ucg-1.1.apk" in the app's external downloads folder.
        File apk = new File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "ucg-1.1.apk");
        main.findViewById(R.id.rl_version).performClick();
        assertTrue(Launch.idleUntil(10, () -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1", ((TextView) dialog.findViewById(R.id.tv_dialogtitle)).getText().toString());
        confirmDialog();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until the file has content and notification 1 has the download-finished title.
        assertTrue(Launch.idleUntil(20, () -> apk.length() > 0 && "下载完成,点击安装".equals(
                shadowOf(nm).getNotification(1).extras.getString("android.title"))));
        // The downloaded bytes hold the served JSON with versionName 1.1.
        assertTrue(new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8").contains("\"versionName\":\"1.1\""));
        // the current version: none newer
        main.updateVersion("1.1", false);
        assertTrue(Launch.idleUntil(10, () -> ShadowToast.showedToast("当前已是最新版本")));
    }

    @Test
    public void logoutAsksFirstThenClearsTheUser() throws Exception {
        // This account shows the reset-password row, which is gone after logout.
        openSettings("13900139000", "12345678");
        assertTrue(main.findViewById(R.id.rl_resetpass).isShown());
        main.findViewById(R.id.rl_logout).performClick();
        assertEquals("确定退出吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogcontent)).getText().toString());
        // The user is still set while the confirm dialog is open.
        assertNotEquals(null, BaseApplication.getInstance().getUser_2());
        confirmDialog();
        assertTrue(ShadowToast.showedToast("注销成功"));
        assertNull(BaseApplication.getInstance().getUser_2());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
        assertFalse(main.findViewById(R.id.rl_resetpass).isShown());
    }
}
