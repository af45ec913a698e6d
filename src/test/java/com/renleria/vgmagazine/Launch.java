package com.renleria.vgmagazine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.user.LoginActivity;
import com.renleria.vgmagazine.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The start (not a *Test: `mvn test` skips it): `mvn test -Dtest=Launch [-Dlaunch.seconds=N]` starts
 * the replacement server, opens the app from its launcher intent, lets the server's replies arrive,
 * prints what the screen shows and saves target/launch.png. Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class Launch {
    // Shared by start, server() and stop; it is null when no run is going.
    private static BackendServer server;

    /**
     * Robolectric's own TabHost shadows keep the tabs in a list and put no tab into the TabWidget;
     * these empty shadows let Android's TabHost run, so the main screen's tab bar exists as on a phone.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void launch() throws Exception {
        Activity activity = start();
        // The condition is never met, so this always idles the full time, 5 seconds unless
        // launch.seconds is set.
        idleUntil(Long.getLong("launch.seconds", 5), () -> false);
        System.out.println("LAUNCHED " + activity.getClass().getName());
        System.out.println("SHOWING: " + visibleTexts(activity.getWindow().getDecorView(), 0));
        // Limited to R.id.tv_magazine_name: the magazine titles the shop shows.
        System.out.println("SHOP: " + visibleTexts(activity.getWindow().getDecorView(), R.id.tv_magazine_name));
        File png = screenshot(activity, new File("target/launch.png"));
        System.out.println("SCREENSHOT " + png.getAbsolutePath());
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * Starts the server as the JVM's proxy, does the host's part for the download service and
     * builds MainActivity from the launcher intent.
     */
    public static MainActivity start() throws Exception {
        // The server comes up before anything is built, so the app's first requests already reach
        // it.
        server = BackendServer.start();
        server.useAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        // A phone has free storage (downloads check it); Robolectric's StatFs reports none unless told.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // On a phone the app's external files lie in the external storage (FileProvider's external-path
        // serves the downloaded update from there); Robolectric keeps the two apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).toPath().getParent().getParent().getParent().getParent());
        // Read from the manifest's launcher entry. asSubclass throws ClassCastException if that
        // entry is not a MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher intent", launcher);
        // setup() runs create, start, resume and makes the activity visible, as a launch does.
        return (MainActivity) Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(MainActivity.class), launcher).setup().get();
    }

    /** The running replacement server, for tests that read or set its state. */
    public static BackendServer server() {
        return server;
    }

    /**
     * Logs in through the app's own login screen, as a user types and taps, and waits for it to close.
     */
    public static void login(String account, String password) throws Exception {
        // A fresh login screen on each call; the login counts as done once the screen is
        // finishing, within 20 s.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_userloginname)).setText(account);
        ((EditText) login.findViewById(R.id.et_userpass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("login did not finish", idleUntil(20, login::isFinishing));
    }

    /** Builds and shows the activity that the given one started last, as Android would. */
    public static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns. from must have started something,
        // or this throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    public static void stop() {
        // The app's process ends here: the downloader (statics of the JVM that runs every test) lets
        // go of this run's service and database, so the next run binds and opens its own.
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        com.liulishuo.filedownloader.download.CustomComponentHolder.getImpl().setInitCustomMaker(null);
        com.renleria.vgmagazine.utils.DialogUtils.dismissDialog();
        // and its windows close (a dialog the app keeps in a static is not shown in the next run)
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are dismissed.
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        // The null check, and setting null afterwards, let stop run twice or after a start that
        // failed.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Runs the main looper (network replies arrive from other threads, delayed posts fall due) until
     * done or the time is up.
     */
    public static boolean idleUntil(long seconds, BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline. With seconds at 0 or less the loop never runs and only the final
        // check is made.
        for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the looper's clock follows the real one
            if (done.getAsBoolean()) {
                return true;
            }
            // The pause gives other threads time to post their replies; each round takes at least
            // 100 ms.
            Thread.sleep(100);
        }
        // One more check after the deadline, so a result reached during the last pause still
        // counts.
        return done.getAsBoolean();
    }

    /**
     * Texts of the shown TextViews under the view (only those with the id if id is not 0).
     */
    public static List<String> visibleTexts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // isShown also checks the ancestors, so a hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return texts;
        }
        // Resource ids are never 0, so 0 can mean "any id". Empty texts are left out.
        if (view instanceof TextView && (id == 0 || view.getId() == id)
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, in child order.
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
