package com.renleria.vgmagazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertTrue("no magazine from the server in the shop", Launch.idleUntil(20,
                () -> !Launch.visibleTexts(activity.getWindow().getDecorView(), R.id.tv_magazine_name).isEmpty()));
        // the names shown are the server's (its seed)
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/com/renleria/vgmagazine/server/seed.json")),
                StandardCharsets.UTF_8);
        for (String name : Launch.visibleTexts(activity.getWindow().getDecorView(), R.id.tv_magazine_name)) {
            assertTrue(name, seed.contains("\"name\":\"" + name + "\""));
        }
    }
}
