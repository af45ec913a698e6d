package com.renleria.vgmagazine.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class ShelfTest {
    @After
    public void tearDown() {
        Launch.stop();
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = true;
        MainActivity a = Launch.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        TabHost tabHost = a.findViewById(android.R.id.tabhost);
        tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        Launch.idleUntil(3, () -> false);
        System.out.println("OUT: " + Launch.visibleTexts(a.getWindow().getDecorView(), 0));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG: " + (d == null ? null : d.isShowing() + " " + Launch.visibleTexts(d.getWindow().getDecorView(), 0)));
        if (d != null) d.dismiss();
        Launch.login("13800138000", "password123");
        Launch.idleUntil(5, () -> false);
        System.out.println("IN: " + Launch.visibleTexts(a.getWindow().getDecorView(), 0));
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        System.out.println("RV " + rv + " count=" + (rv == null ? -1 : rv.getAdapter().getItemCount() + " children=" + rv.getChildCount()));
        View cell = rv.getChildAt(0);
        cell.performClick();
        Launch.idleUntil(2, () -> false);
        d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG2: " + (d == null ? null : d.isShowing() + " " + Launch.visibleTexts(d.getWindow().getDecorView(), 0)));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btn_dialogsure).performClick();
        for (int i = 0; i < 8; i++) {
            Launch.idleUntil(1, () -> false);
            com.renleria.vgmagazine.widget.MyTaskViewHolder h = (com.renleria.vgmagazine.widget.MyTaskViewHolder) cell.getTag();
            System.out.println("CELL: " + Launch.visibleTexts(cell, 0) + " toast=" + ShadowToast.getTextOfLatestToast() + " hid=" + h.id + " type=" + h.type + " dl=" + h.tv_download.getText() + " rl=" + h.rl_download_progress.getVisibility() + " st=" + com.liulishuo.filedownloader.FileDownloader.getImpl().getStatus(h.id, h.path));
        }
        java.io.File f = new java.io.File(a.getFilesDir(), "Shelf/ucg-2026-05");
        if (f.exists()) System.out.println("HEAD " + new String(java.nio.file.Files.readAllBytes(f.toPath()), 0, 8, "ISO-8859-1"));
        cell.performClick();
        Launch.idleUntil(2, () -> false);
        System.out.println("NEXT " + shadowOf(a).getNextStartedActivity());
        System.out.println("FILES " + java.util.Arrays.toString(new java.io.File(a.getFilesDir(), "Shelf").list()));
    }
}
