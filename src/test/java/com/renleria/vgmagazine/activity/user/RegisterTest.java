/*
 * Tests registration in two ways: one goes from settings through login to the register screen,
 * registers with a phone code and ends logged in on the main screen; the other walks the screen's
 * checks one failure at a time, then registers an e-mail account. Codes and ids are read back from
 * Launch.server() by account. userId returns -1 for an account that does not exist, which lets the
 * tests show that a wrong code creates no account.
 */
package com.renleria.vgmagazine.activity.user;

import static com.renleria.vgmagazine.activity.user.LoginTest.loggedInId;
import static com.renleria.vgmagazine.activity.user.LoginTest.opened;
import static com.renleria.vgmagazine.activity.user.LoginTest.toast;
import static com.renleria.vgmagazine.activity.user.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 3: register with a code sent by SMS or e-mail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class RegisterTest {
    @After
    public void tearDown() {
        Launch.stop();
    }

    @Test
    public void registerWithSmsCodeLogsInAndOpensMain() throws Exception {
        LoginTest.settings(Launch.start()).findViewById(R.id.tv_login).performClick();
        opened(LoginActivity.class).findViewById(R.id.tv_registerlgoin).performClick();
        RegisterActivity reg = opened(RegisterActivity.class);
        type(reg, R.id.et_account, "13700137000");
        TextView send = reg.findViewById(R.id.tv_sendcerification_code);
        send.performClick();
        toast("发送成功");
        // After a successful send the button is disabled and its text counts down; waiting for
        // "29" shows the countdown has started.
        assertFalse(send.isEnabled());
        assertTrue("no countdown", Launch.idleUntil(5, () -> send.getText().toString().equals("29")));
        // the code as the SMS carries it
        type(reg, R.id.et_cerification_code, Launch.server().lastCode("13700137000"));
        type(reg, R.id.et_nickname, "新读者");
        type(reg, R.id.et_register_password, "newreader1");
        type(reg, R.id.et_register_surepassword, "newreader1");
        reg.findViewById(R.id.btn_register).performClick();
        assertTrue(Launch.idleUntil(20, reg::isFinishing));
        // The new user's id is assigned on registration, so it is read back by account rather than
        // fixed, and must equal the logged-in id.
        int id = Launch.server().userId("13700137000");
        assertNotEquals(-1, id);
        assertEquals(id, loggedInId());
        assertEquals("新读者", BaseApplication.getInstance().getUser_2().getName());
        MainActivity main = opened(MainActivity.class);
        // Registration ends by opening the main screen on tab 2.
        assertEquals(2, main.<TabHost>findViewById(android.R.id.tabhost).getCurrentTab());
    }

    @Test
    public void registerChecksInOrderAndEmailCode() throws Exception {
        Launch.start();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View send = reg.findViewById(R.id.tv_sendcerification_code), button = reg.findViewById(R.id.btn_register);
        // With an empty account, send and register give different prompts; "1380013" is then
        // refused by both as neither a phone number nor an e-mail address.
        send.performClick();
        toast("请输入手机号/邮箱");
        button.performClick();
        toast("请输入手机号");
        type(reg, R.id.et_account, "1380013");
        send.performClick();
        toast("请输入正确的手机号/邮箱");
        button.performClick();
        toast("请输入正确的手机号/邮箱");
        type(reg, R.id.et_account, "13800138000");
        // An already registered phone is refused when sending, before any code goes out.
        send.performClick();
        toast("该账号已注册");
        type(reg, R.id.et_account, "fan2@example.com");
        // Register checks in order: code, nickname, nickname length, password, confirm, match,
        // then password length; a 26-character nickname is too long, and the one-character one
        // passes.
        button.performClick();
        toast("请输入验证码");
        type(reg, R.id.et_cerification_code, "123456");
        button.performClick();
        toast("请输入昵称");
        type(reg, R.id.et_nickname, "12345678901234567890123456");
        button.performClick();
        toast("昵称过长");
        type(reg, R.id.et_nickname, "迷");
        button.performClick();
        toast("请输入密码");
        type(reg, R.id.et_register_password, "abc1234");
        button.performClick();
        toast("请输入确认密码");
        type(reg, R.id.et_register_surepassword, "abc1235");
        button.performClick();
        toast("密码和确认密码不一致");
        type(reg, R.id.et_register_surepassword, "abc1234");
        button.performClick();
        // "abc1234" has 7 characters, so it fails only after the two passwords match.
        toast("请输入密码为8~16位");
        type(reg, R.id.et_register_password, "abc12345");
        type(reg, R.id.et_register_surepassword, "abc12345");
        // The first code for this address is sent only now, with the 8-character password in
        // place; the earlier "123456" was typed before any code was sent.
        send.performClick();
        toast("发送成功");
        String code = Launch.server().lastCode("fan2@example.com");
        type(reg, R.id.et_cerification_code, code.equals("123456") ? "654321" : "123456");
        button.performClick();
        toast("验证码错误");
        // A wrong code leaves the account unregistered, so userId still returns -1.
        assertEquals(-1, Launch.server().userId("fan2@example.com"));
        type(reg, R.id.et_cerification_code, code);
        button.performClick();
        assertTrue(Launch.idleUntil(20, reg::isFinishing));
        assertEquals(Launch.server().userId("fan2@example.com"), loggedInId());
    }
}
