/*
 * Starts MainActivity through Launch and checks two things: the tab layout and shop contents, and
 * the setup work that happens at startup. The second test covers the application's downloads, push
 * and notification setup, then runs the file-move service itself. It then pages the shop grid and
 * reselects the tab, and finally builds more MainActivity instances with different initIndex
 * extras. Every poll goes through Launch.idleUntil, because loads complete asynchronously.
 */
package com.renleria.vgmagazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.services.MoveFileService;
import com.renleria.vgmagazine.services.MyUmengMessageHandler;
import com.renleria.vgmagazine.services.MyUmengNotificationClickHandler;
import com.renleria.vgmagazine.utils.Utils;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.message.PushAgent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start job: the launcher opens MainActivity with its four tabs and the shop filled from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class MainActivityTest {
    @After
    public void tearDown() {
        Launch.stop();
    }

    @Test
    public void launcherShowsFourTabsAndTheShopFromTheServer() throws Exception {
        MainActivity activity = Launch.start();
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        assertEquals(0, tabHost.getCurrentTab());
        // The shop is filled from a server reply, so this polls until at least one magazine name
        // is shown.
        assertTrue("no magazine from the server in the shop", Launch.idleUntil(20,
                () -> !Launch.visibleTexts(activity.getWindow().getDecorView(), R.id.tv_magazine_name).isEmpty()));
        // the names shown are the server's (its seed)
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/com/renleria/vgmagazine/server/seed.json")),
                StandardCharsets.UTF_8);
        // Only the names currently laid out are read by visibleTexts, so only those are compared
        // with the seed.
        for (String name : Launch.visibleTexts(activity.getWindow().getDecorView(), R.id.tv_magazine_name)) {
            assertTrue(name, seed.contains("\"name\":\"" + name + "\""));
        }
    }

    /**
     * What the application set up (downloads, push, the saved user), the initIndex extra (and a
     * wrong one), a reselect that reloads the shop, and the old download folder moved.
     */
    @Test
    public void startSetsUpPicksTabReloadsAndMovesOldFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is placed in the old download folder before start, so the move service has
        // something to move.
        File old = new File(AppConfig.DOWN_PDF, "ucg-2026-01.pdf");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "old file".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = Launch.start();
        assertTrue(PushAgent.getInstance(app).getMessageHandler() instanceof MyUmengMessageHandler);
        assertTrue(PushAgent.getInstance(app).getNotificationClickHandler() instanceof MyUmengNotificationClickHandler);
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(app.getString(R.string.message_notify_channel_id)));
        // The download service binds asynchronously, so its connection is polled.
        assertTrue("downloads not set up", Launch.idleUntil(10, () -> FileDownloader.getImpl().isServiceConnected()));

        // Android runs the service MainActivity started
        Intent move = shadowOf(app).getNextStartedService();
        // Other started services are skipped until MoveFileService is found. The loop ends with
        // null if the queue runs out first.
        while (move != null && !MoveFileService.class.getName().equals(move.getComponent().getClassName())) {
            move = shadowOf(app).getNextStartedService();
        }
        assertNotNull("MoveFileService not started", move);
        // Robolectric only records started services, so the test creates this one and delivers the
        // recorded intent itself, with flags 0 and startId 1.
        Robolectric.buildService(MoveFileService.class, move).create().startCommand(0, 1);
        File moved = new File(Utils.getPdfDir(app), old.getName());
        // The wait ends when the moved copy has the old file's length; the old file's removal is
        // not checked.
        assertTrue("not moved", Launch.idleUntil(10, () -> moved.length() == old.length()));

        // a reselect of the shop tab reloads page 1 after page 2 came
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The thresholds are more than 9 items before scrolling and more than 18 after page 2.
        // After the reselect at most 11 may remain, so the reload must replace page 2, not add to
        // it.
        assertTrue(Launch.idleUntil(20, () -> grid.getAdapter().getItemCount() > 9));
        // Stopping any running scroll first keeps it from overriding the jump to the last item.
        grid.stopScroll();
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue("no page 2", Launch.idleUntil(20, () -> grid.getAdapter().getItemCount() > 18));
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        tabHost.getTabWidget().getChildTabViewAt(0).performClick();
        assertTrue("no reload", Launch.idleUntil(20, () -> grid.getAdapter().getItemCount() <= 11));

        // the extra picks the tab; a wrong one keeps the shop; the saved user comes back on start
        Launch.login("13800138000", "password123");
        BaseApplication.getInstance().setUser(null);
        app.onCreate();
        assertEquals(1001, BaseApplication.getInstance().getUser_2().getId());
        // initIndex 2 selects the third tab, and the title must follow it.
        MainActivity web = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("initIndex", 2)).setup().get();
        assertEquals(2, ((TabHost) web.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals("商城", ((TextView) web.findViewById(R.id.tv_main_title)).getText().toString());
        // Index 7 is outside the four tabs, so the first tab stays selected.
        MainActivity wrong = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("initIndex", 7)).setup().get();
        assertEquals(0, ((TabHost) wrong.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
