/*
 * Tests token handling against the fake server reached through Launch, using LoginTest's helpers
 * to open settings, check toasts and started screens, and read the logged-in user id. The first
 * test expires the access token and expects the settings screen to load anyway with a new stored
 * token and the same user, then makes the refresh fail twice and expects only a toast each time.
 * The second test ends a login three ways (refresh token expired, unknown token, pushed out by
 * newer logins) and expects for each a toast, the login screen and the id -1. Tokens are read and
 * written through BaseApplication under "KEY_ACCESS" and "KEY_REFRESH".
 */
package com.renleria.vgmagazine.http;

import static com.renleria.vgmagazine.activity.user.LoginTest.loggedInId;
import static com.renleria.vgmagazine.activity.user.LoginTest.opened;
import static com.renleria.vgmagazine.activity.user.LoginTest.settings;
import static com.renleria.vgmagazine.activity.user.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.user.LoginActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.utils.AESOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 6: tokens. An expired access token is refreshed unnoticed; a dead login ends in the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class TokenTest {
    @After
    public void tearDown() {
        Launch.stop();
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestResent() throws Exception {
        MainActivity main = Launch.start();
        Launch.login("13800138000", "password123");
        // Kept to show below that the stored token was replaced by the refresh.
        String token = BaseApplication.get("KEY_ACCESS", "");
        Launch.server().expireAccessToken(1001);
        Launch.server().setGold(1001, 7700);
        View screen = settings(main);
        // contains matches any coin text that begins with these characters, so the check passes
        // once the refreshed request has filled the field.
        assertTrue(Launch.idleUntil(20, () -> Launch.visibleTexts(screen, R.id.tv_setting_coin).contains("我的金币：77")));
        assertNotEquals(token, BaseApplication.get("KEY_ACCESS", ""));
        assertEquals(1001, loggedInId());
        // No screen was started, so the refresh stayed out of the user's sight.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // a refresh that fails reaches the screen: the server's refusal, or the lost connection
        View tab = main.<TabHost>findViewById(android.R.id.tabhost).getTabWidget().getChildTabViewAt(3);
        // Expired again so the next tab click needs another refresh, this time one that fails.
        Launch.server().expireAccessToken(1001);
        Launch.server().refuse("refreshToken.json", "系统维护中");
        tab.performClick();
        toast("系统维护中");
        // An empty refusal is expected to surface as the connection-failure text instead of a
        // server message.
        Launch.server().refuse("refreshToken.json", "");
        tab.performClick();
        toast("服务器连接失败");
        // A failed refresh shows its message but keeps user 1001 logged in.
        assertEquals(1001, loggedInId());
    }

    @Test
    public void expiredInvalidOrCrowdedLoginLogsOutWithItsMessageAndOpensLogin() throws Exception {
        MainActivity main = Launch.start();
        View tab = main.<TabHost>findViewById(android.R.id.tabhost).getTabWidget().getChildTabViewAt(3);
        // Opens the settings screen before any login; its returned view is not needed in this
        // test.
        settings(main);
        // the login ran out (refresh token too)
        Launch.login("13800138000", "password123");
        // With the refresh token expired too, the refresh itself fails and the login cannot be
        // kept.
        Launch.server().expireRefreshToken(1001);
        tab.performClick();
        toast("登录信息过期，请重新登录");
        opened(LoginActivity.class);
        assertEquals(-1, loggedInId());
        // a token the server doesn't know
        Launch.login("13800138000", "password123");
        // Encrypted with AESOperator so it is stored in the same form as a real token, yet the
        // server does not know it.
        BaseApplication.set("KEY_ACCESS", AESOperator.getInstance().encrypt("forged-token"));
        tab.performClick();
        toast("登录token失效，请重新登录");
        opened(LoginActivity.class);
        assertEquals(-1, loggedInId());
        // this phone's login pushed out by five newer ones on other devices
        Launch.login("fan@example.com", "qwerty123");
        // The first login's tokens are saved before five more logins of the same account.
        String access = BaseApplication.get("KEY_ACCESS", ""), refresh = BaseApplication.get("KEY_REFRESH", "");
        for (int i = 0; i < 5; i++) {
            Launch.login("fan@example.com", "qwerty123");
        }
        // Restoring the oldest tokens makes this phone the sixth login back, the one beyond the
        // five-device limit the message names.
        BaseApplication.set("KEY_ACCESS", access);
        BaseApplication.set("KEY_REFRESH", refresh);
        tab.performClick();
        toast("最多只能登录5台设备，请重新登录");
        opened(LoginActivity.class);
        assertEquals(-1, loggedInId());
    }
}
