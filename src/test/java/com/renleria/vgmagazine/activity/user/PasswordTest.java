/*
 * Tests the forgot-password and change-password flows through real clicks, reusing LoginTest's
 * helpers to pick up started screens, type, wait for toasts and read the logged-in id. The
 * forgot-password path chains screens in order, from settings to login to forget to reset and back
 * to login, each picked up with opened as the app starts it. Verification codes are read back from
 * Launch.server() by account, so the code typed is the one just sent. setNew fills both
 * new-password fields and submits, so each call re-checks the reset screen's rules with new
 * values.
 */
package com.renleria.vgmagazine.activity.user;

import static com.renleria.vgmagazine.activity.user.LoginTest.loggedInId;
import static com.renleria.vgmagazine.activity.user.LoginTest.opened;
import static com.renleria.vgmagazine.activity.user.LoginTest.toast;
import static com.renleria.vgmagazine.activity.user.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 4 and 5: forgot password (code, new password) and change password while logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class PasswordTest {
    @After
    public void tearDown() {
        Launch.stop();
    }

    /** Types the new password twice on the reset screen and taps the button. */
    private static void setNew(ResetPasswordActivity reset, String pass, String confirm) {
        type(reset, R.id.et_findnewpass, pass);
        type(reset, R.id.et_findconfirmpass, confirm);
        // Both fields are overwritten before each click, so an empty argument clears what an
        // earlier call typed.
        reset.findViewById(R.id.btn_updatepassword).performClick();
    }

    @Test
    public void forgotPasswordByPhoneThenOnlyTheNewOneLogsIn() throws Exception {
        // Starting from settings makes every following screen come from the app's own intents,
        // which opened takes in the order they were started.
        LoginTest.settings(Launch.start()).findViewById(R.id.tv_login).performClick();
        opened(LoginActivity.class).findViewById(R.id.tv_forgot_password).performClick();
        ForgetPassActivity forget = opened(ForgetPassActivity.class);
        type(forget, R.id.et_forgetpass_account, "13800138000");
        forget.findViewById(R.id.tv_forgetpasssendcerification_code).performClick();
        // The send has to succeed first, so lastCode returns the code sent for this phone.
        toast("发送成功");
        type(forget, R.id.et_forgetpasscerification_code, Launch.server().lastCode("13800138000"));
        forget.findViewById(R.id.btn_forgetpassnext).performClick();
        // Waiting for the started intent covers the asynchronous code check before opened takes
        // it.
        assertTrue(Launch.idleUntil(20, () -> shadowOf(forget).peekNextStartedActivity() != null));
        setNew(opened(ResetPasswordActivity.class), "new&pass88", "new&pass88");
        toast("密码重置成功");
        // After the reset the app opens the login screen again; the old password is then refused
        // and only the new one logs in as 1001.
        LoginActivity login = opened(LoginActivity.class);
        type(login, R.id.et_userloginname, "13800138000");
        type(login, R.id.et_userpass, "password123");
        login.findViewById(R.id.btn_login).performClick();
        toast("账号或密码错误");
        type(login, R.id.et_userpass, "new&pass88");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Launch.idleUntil(20, login::isFinishing));
        assertEquals(1001, loggedInId());
    }

    @Test
    public void forgotPasswordChecksEmailCodeAndNewPasswordRules() throws Exception {
        Launch.start();
        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        View send = forget.findViewById(R.id.tv_forgetpasssendcerification_code), next = forget.findViewById(R.id.btn_forgetpassnext);
        send.performClick();
        toast("请输入邮箱或手机号");
        next.performClick();
        toast("请输入邮箱或手机");
        // "fan@example" has no dot after the @, and it is rejected before anything is sent.
        type(forget, R.id.et_forgetpass_account, "fan@example");
        send.performClick();
        toast("您输入的邮箱或手机不合法!");
        type(forget, R.id.et_forgetpass_account, "fan@example.com");
        // With a valid account but an empty code, next asks for the code without contacting the
        // server.
        next.performClick();
        toast("请输入验证码");
        send.performClick();
        toast("发送成功");
        String code = Launch.server().lastCode("fan@example.com");
        // Picks a code that can never equal the real one: 654321 when the real code is 123456,
        // otherwise 123456.
        type(forget, R.id.et_forgetpasscerification_code, code.equals("123456") ? "654321" : "123456");
        next.performClick();
        toast("验证码错误");
        type(forget, R.id.et_forgetpasscerification_code, code);
        next.performClick();
        assertTrue(Launch.idleUntil(20, () -> shadowOf(forget).peekNextStartedActivity() != null));
        Intent reset = shadowOf(forget).peekNextStartedActivity();
        // The account and kindtype travel as extras; for this e-mail account kindtype is 2.
        assertEquals("fan@example.com", reset.getStringExtra("account"));
        assertEquals(2, reset.getIntExtra("kindtype", 0));
        ResetPasswordActivity screen = opened(ResetPasswordActivity.class);
        // The reset screen checks in order: empty new password, empty confirm, mismatch, then
        // length 8 to 16; "qwerty1" has 7 characters and "qwerty1234567890a" has 17, so both fail
        // the length rule.
        setNew(screen, "", "");
        toast("请输入新密码");
        setNew(screen, "qwerty1234", "");
        toast("请输入确认密码");
        setNew(screen, "qwerty1234", "qwerty12345");
        toast("新密码与确认密码不一致");
        setNew(screen, "qwerty1", "qwerty1");
        toast("请输入8~16位新密码");
        setNew(screen, "qwerty1234567890a", "qwerty1234567890a");
        toast("请输入8~16位新密码");
        // None of the failed attempts closes the reset screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changePasswordChecksTheOldOneThenTheNewOneLogsIn() throws Exception {
        View settings = LoginTest.settings(Launch.start());
        // Logs in as 13900139000 after the settings view was taken, and that same view then shows
        // the change-password row.
        Launch.login("13900139000", "12345678");
        assertTrue(settings.findViewById(R.id.rl_resetpass).isShown());
        settings.findViewById(R.id.rl_resetpass).performClick();
        ConfirmPasswordActivity confirm = opened(ConfirmPasswordActivity.class);
        // 12345679 differs from the real password only in its last digit, so the old-password
        // check refuses it.
        type(confirm, R.id.et_oldpass, "12345679");
        confirm.findViewById(R.id.btn_confirmpassword).performClick();
        toast("原密码错误");
        type(confirm, R.id.et_oldpass, "12345678");
        confirm.findViewById(R.id.btn_confirmpassword).performClick();
        toast("原密码正确");
        // The reset screen is started for a result; the intent is kept to deliver that result
        // back, which closes the confirm screen.
        Intent asked = shadowOf(confirm).peekNextStartedActivityForResult().intent;
        ResetPasswordActivity reset = opened(ResetPasswordActivity.class);
        setNew(reset, "8765&4321", "8765&4321");
        toast("密码修改成功");
        assertTrue(reset.isFinishing());
        shadowOf(confirm).receiveResult(asked, shadowOf(reset).getResultCode(), null);
        assertTrue(confirm.isFinishing());
        // Logging in with the new password shows the change was stored, and confirming it again as
        // the old password is accepted.
        Launch.login("13900139000", "8765&4321");
        assertEquals(1002, loggedInId());
        settings.findViewById(R.id.rl_resetpass).performClick();
        ConfirmPasswordActivity again = opened(ConfirmPasswordActivity.class);
        type(again, R.id.et_oldpass, "8765&4321");
        again.findViewById(R.id.btn_confirmpassword).performClick();
        toast("原密码正确");
    }
}
