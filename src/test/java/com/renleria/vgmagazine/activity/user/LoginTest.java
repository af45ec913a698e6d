/*
 * Drives the login screens end to end under Robolectric: each test starts the app through Launch,
 * clicks real views, and reads the outcome from started intents, toasts and the user held by
 * BaseApplication. The static helpers opened, type, toast, loggedInId and settings are also
 * imported by the other user-screen tests, so a change to them affects every test in those files.
 * CompanionProvider answers the app's query for the companion account from a static row that a
 * test sets before building the screens that read it. tearDown clears that row and stops the app,
 * so no account or login carries into the next test.
 */
package com.renleria.vgmagazine.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.utils.AESOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: log in with account and password, and quick login with the companion app's account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class LoginTest {
    /** The companion app's provider (Android would serve the other app's); its rows are the test's. */
    public static class CompanionProvider extends ContentProvider {
        /**
         * The one row query returns, in the cursor's column order; null means there is no
         * companion account, and tearDown resets it so each test starts without one.
         */
        static Object[] row;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A new cursor is built on every call, and the uri, projection, selection and sort are
            // ignored, so every query sees the same six columns and the same row.
            MatrixCursor c = new MatrixCursor(new String[]{"UserName", "PassWord", "Tid", "Nickname", "Ttype", "pic"});
            // With no row set the cursor is empty; quickLoginBranches relies on this to see the
            // quick-login button hidden.
            if (row != null) {
                c.addRow(row);
            }
            return c;
        }

        /**
         * Returning true reports the provider as ready; the other methods below change nothing, so
         * query is the only one that gives the test's data to the app.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        // Only the static row and the app are reset here; a provider registered by a test is not
        // unregistered.
        CompanionProvider.row = null;
        Launch.stop();
    }

    /** The next screen the app started, opened from its intent as Android would. */
    public static <T extends Activity> T opened(Class<T> screen) {
        // getNextStartedActivity takes the oldest intent not yet consumed, so a second call
        // returns the screen started after it, and null once none is left.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened, " + screen.getSimpleName() + " expected", next);
        // Comparing class names fails the test when a different screen was started first, rather
        // than opening the wrong one.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the started intent passes its extras to the new screen, such as the
        // account and kindtype that the reset screen receives in PasswordTest.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Types the text into the activity's EditText with the id. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits (idling the main looper) until the toast shows the text. */
    public static void toast(String text) throws InterruptedException {
        // The boolean from idleUntil is not checked; the assertEquals after it is what fails,
        // reporting the expected text beside the last toast actually shown.
        Launch.idleUntil(20, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    public static int loggedInId() {
        // Returns -1 while no user is held; otherwise the held user's id, e.g. 1001 after logging
        // in with 13800138000 in the tests below.
        return BaseApplication.getInstance().getUser_2() == null ? -1 : BaseApplication.getInstance().getUser_2().getId();
    }

    /** The main screen's settings tab, where the account lives. */
    public static View settings(MainActivity main) {
        // Tab index 3 is the settings tab, and idling afterwards lets its content be built before
        // callers look up views in it.
        main.<android.widget.TabHost>findViewById(android.R.id.tabhost).getTabWidget().getChildTabViewAt(3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The decor view is returned, so a caller can keep it and read the settings views again
        // after other screens change the login state.
        return main.getWindow().getDecorView();
    }

    @Test
    public void loginFromSettingsStoresUserAndTokensAndCloses() throws Exception {
        // Entering through the settings tab means the login screen comes from the app's own
        // intent, and the same view is checked at the end for the user name.
        MainActivity main = Launch.start();
        View screen = settings(main);
        screen.findViewById(R.id.tv_login).performClick();
        LoginActivity login = opened(LoginActivity.class);
        type(login, R.id.et_userloginname, "13800138000");
        type(login, R.id.et_userpass, "password123");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        login.findViewById(R.id.btn_login).performClick();
        // Finishing the login screen marks success; the wait gives the asynchronous login time to
        // complete before the user id is read.
        assertTrue(Launch.idleUntil(20, login::isFinishing));
        assertEquals(1001, loggedInId());
        // Both tokens are stored encrypted under KEY_ACCESS and KEY_REFRESH; after decrypting, the
        // access token must be non-empty and different from the refresh token.
        String access = AESOperator.getInstance().decrypt(BaseApplication.get("KEY_ACCESS", ""));
        assertFalse(access.isEmpty());
        assertNotEquals(access, AESOperator.getInstance().decrypt(BaseApplication.get("KEY_REFRESH", "")));
        // the settings screen heard of it and shows the user
        assertTrue(Launch.visibleTexts(screen, R.id.tv_username).contains("读者小明"));
    }

    @Test
    public void loginChecksInOrderThenServerErrorThenEmail() throws Exception {
        Launch.start();
        // The login screen is built directly here, without going through settings.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btn_login);
        for (int i = 0; i < 2; i++) { // the eye shows and hides the password; the field stays a text field
            login.findViewById(R.id.iv_noshowpassword).performClick();
            assertEquals(InputType.TYPE_CLASS_TEXT, login.<EditText>findViewById(R.id.et_userpass).getInputType() & InputType.TYPE_MASK_CLASS);
        }
        // Each click stops at the first rule broken, in this order: empty name, empty password, an
        // account that is neither phone nor e-mail ("reader"), then the server's wrong-password
        // reply.
        button.performClick();
        toast("请输入用户名");
        type(login, R.id.et_userloginname, "reader");
        button.performClick();
        toast("请输入密码");
        type(login, R.id.et_userpass, "password123");
        button.performClick();
        toast("请输入正确的账号");
        type(login, R.id.et_userloginname, "13800138000");
        // A valid phone with a wrong password passes the local checks and is refused, leaving the
        // screen open and no user held.
        type(login, R.id.et_userpass, "password12");
        button.performClick();
        toast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertEquals(-1, loggedInId());
        // An e-mail address is accepted as the account and logs in user 1003.
        type(login, R.id.et_userloginname, "fan@example.com");
        type(login, R.id.et_userpass, "qwerty123");
        button.performClick();
        assertTrue(Launch.idleUntil(20, login::isFinishing));
        assertEquals(1003, loggedInId());
    }

    @Test
    public void quickLoginWithCompanionAccountClosesLogin() throws Exception {
        // The provider is registered and its row set before the login screen is built, so the
        // quick-login button is visible right after setup.
        Robolectric.setupContentProvider(CompanionProvider.class, "com.konka.provider.Employees");
        // The password column holds the password encrypted with AESOperator, and Tid is empty, so
        // this account logs in by account and password.
        CompanionProvider.row = new Object[]{"13900139000", AESOperator.getInstance().encrypt("12345678"), "", "时光玩家", 0, null};
        Launch.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_vgquicklogin).getVisibility());
        login.findViewById(R.id.btn_vgquicklogin).performClick();
        // Only peeked, so the intent stays queued for opened; it is kept to hand the quick-login
        // result back to the login screen.
        Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
        QuickLoginActivity quick = opened(QuickLoginActivity.class);
        assertEquals("时光玩家", ((TextView) quick.findViewById(R.id.tv_quicklogin_name)).getText().toString());
        quick.findViewById(R.id.btn_quicklogin).performClick();
        assertTrue(Launch.idleUntil(20, quick::isFinishing));
        assertEquals(1002, loggedInId());
        // Android hands the result back to the login screen
        shadowOf(login).receiveResult(asked, shadowOf(quick).getResultCode(), null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void quickLoginBranches() throws Exception {
        Robolectric.setupContentProvider(CompanionProvider.class, "com.konka.provider.Employees");
        // No row is set yet, so the first login screen built hides the quick-login button.
        Launch.start();
        // no row: no quick-login button
        assertEquals(View.GONE, Robolectric.buildActivity(LoginActivity.class).setup().get()
                .findViewById(R.id.btn_vgquicklogin).getVisibility());
        // a row without password or third-party id
        CompanionProvider.row = new Object[]{"13900139000", "", "", "玩家", 0, null};
        // A new quick-login screen is built for each row so that it reads the row set just before
        // it.
        QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        quick.findViewById(R.id.btn_quicklogin).performClick();
        toast("请重新登录一次游戏时光，以解锁一键登录");
        // a stale password: the server's error, and no success result for the login screen
        CompanionProvider.row = new Object[]{"13900139000", AESOperator.getInstance().encrypt("oldpass99"), "", "玩家", 0, null};
        quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        quick.findViewById(R.id.btn_quicklogin).performClick();
        toast("账号或密码错误");
        // 2 is the result code the successful third-party case below returns; a stale password
        // must not produce it.
        assertNotEquals(2, shadowOf(quick).getResultCode());
        assertEquals(-1, loggedInId());
        // a third-party account (no password): logged in through it
        CompanionProvider.row = new Object[]{"", "", "wx-42", "微信玩家", 2, null};
        quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        quick.findViewById(R.id.btn_quicklogin).performClick();
        assertTrue(Launch.idleUntil(20, quick::isFinishing));
        assertEquals(2, shadowOf(quick).getResultCode());
        assertEquals("微信玩家", BaseApplication.getInstance().getUser_2().getName());
    }
}
