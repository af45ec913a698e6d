package com.renleria.vgmagazine.server;

import static com.renleria.vgmagazine.server.BackendServer.Auth.NONE;
import static com.renleria.vgmagazine.server.BackendServer.Auth.REQUIRED;
import static com.renleria.vgmagazine.server.BackendServer.Style.STATUS;
import static com.renleria.vgmagazine.server.BackendServer.Style.STRING;

import com.renleria.vgmagazine.server.BackendServer.Call;
import com.renleria.vgmagazine.server.BackendServer.Fail;
import com.renleria.vgmagazine.utils.AESOperator;

import java.time.LocalDate;

/**
 * Stands in for the app's backend: accounts. Log in (account or third party), register, token
 * refresh and user info on the signed API; codes, passwords and avatars on the "vgtime" API.
 */
final class AccountApi {
    private static final AESOperator AES = AESOperator.getInstance();
    private final State st;
    private final Media media;
    private int avatars;

    AccountApi(BackendServer s) {
        st = s.state;
        media = s.media;
        s.route("login/login.json", STATUS, NONE, false, this::login);
        s.route("thirdLogin/thirdLogin.json", STATUS, NONE, false, this::thirdLogin);
        s.route("regist/regist.json", STATUS, NONE, false, this::register);
        s.route("refresh/refreshToken.json", STATUS, NONE, false, this::refresh);
        s.route("userInfo/getUserInfo.json", STATUS, REQUIRED, false, c -> State.obj("user", c.user.json()));
        s.route("vg:getCode.json", STRING, NONE, false, c -> sendCode(c.str("phoneNum"), c.num("type") == 1));
        s.route("vg:userInfo/sendEmailCode.json", STRING, NONE, false,
                c -> sendCode(c.p.containsKey("email") ? c.str("email") : c.str("userName"), c.num("type") == 4));
        s.route("vg:checkCode.json", STRING, NONE, false, this::checkCode);
        s.route("vg:findPassWordRescript.json", STRING, NONE, false, this::forgotPassword);
        s.route("vg:updatePassRescript.json", STRING, NONE, false, this::updatePassword);
        s.route("vg:userInfo/updateAvatar.json", STRING, NONE, false, this::avatar);
        media.image("avatar/default.png", "avatar");
        for (State.User u : st.users.values()) {
            media.image(u.avatar, "avatar " + u.id);
        }
    }

    private Object login(Call c) {
        State.User u = st.byAccount(c.str("account"));
        if (u == null) {
            throw new Fail("账号不存在");
        }
        if (u.password == null || !u.password.equals(AES.decrypt(c.str("password")))) {
            throw new Fail("账号或密码错误");
        }
        return st.loginReply(u, st.login(u));
    }

    /** Logs in with a third-party account; the first time makes an account without a password. */
    private Object thirdLogin(Call c) {
        String key = c.num("tType") + ":" + c.str("tId");
        State.User u = null;
        for (State.User o : st.users.values()) {
            if (key.equals(o.tKey)) {
                u = o;
            }
        }
        if (u == null) {
            u = newUser();
            u.tKey = key;
            u.registType = 2;
            String nick = c.p.get("nickname");
            u.name = nick == null || nick.isEmpty() || nick.equals("null") ? "用户" + u.id : nick;
        }
        return st.loginReply(u, st.login(u));
    }

    /** Registers a phone number or e-mail address whose code was checked just before. */
    private Object register(Call c) {
        String account = c.str("account"), password = AES.decrypt(c.str("password"));
        if (st.byAccount(account) != null) {
            throw new Fail("该账号已注册");
        }
        if (!st.verified.remove(account)) {
            throw new Fail("请先验证验证码");
        }
        if (password.isEmpty()) {
            throw new Fail("密码不能为空");
        }
        State.User u = newUser();
        if (account.contains("@")) {
            u.email = account;
        } else {
            u.mobile = account;
        }
        u.name = c.str("nickName");
        u.password = password;
        return st.loginReply(u, st.login(u));
    }

    private State.User newUser() {
        State.User u = new State.User();
        u.id = st.nextUserId++;
        u.avatar = "avatar/default.png";
        u.created = LocalDate.now().toString();
        st.users.put(u.id, u);
        return u;
    }

    private Object refresh(Call c) {
        State.Session s = st.byRefresh.get(c.str("refreshToken"));
        if (s == null || !String.valueOf(s.userId).equals(AES.decrypt(c.str("userId")))) {
            throw new Fail(1000102, "登录信息已失效，请重新登录");
        }
        if (s.kicked) {
            throw new Fail(1000103, "登录设备已超过5台，请重新登录");
        }
        if (s.refreshUntil < System.currentTimeMillis()) {
            throw new Fail(1000101, "登录已过期，请重新登录");
        }
        st.refresh(s);
        return State.obj("accessToken", s.access, "refreshToken", s.refresh);
    }

    /** Sends a code to register a new account or to reset the password of an existing one. */
    private Object sendCode(String account, boolean register) {
        if (account.contains("@") ? !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !account.matches("1\\d{10}")) {
            throw new Fail(account.contains("@") ? "邮箱格式不正确" : "手机号格式不正确");
        }
        boolean exists = st.byAccount(account) != null;
        if (register && exists) {
            throw new Fail("该账号已注册");
        }
        if (!register && !exists) {
            throw new Fail("该账号未注册");
        }
        st.sendCode(account);
        return "验证码已发送";
    }

    private Object checkCode(Call c) {
        String account = c.str("phoneNum");
        if (!c.str("code").equals(st.codes.get(account))) {
            throw new Fail("验证码错误");
        }
        st.codes.remove(account);
        st.verified.add(account);
        return "验证成功";
    }

    private Object forgotPassword(Call c) {
        State.User u = st.byAccount(c.str("bandNum"));
        if (u == null) {
            throw new Fail("账号不存在");
        }
        if (!st.verified.contains(c.str("bandNum"))) {
            throw new Fail("请先验证验证码");
        }
        u.password = newPassword(c);
        st.verified.remove(c.str("bandNum"));
        return "密码重置成功";
    }

    /** Type 1 checks the old password; type 2, after it, sets the new one. */
    private Object updatePassword(Call c) {
        State.User u = st.user(c.str("userId"));
        if (u == null) {
            throw new Fail("用户不存在");
        }
        if (c.num("type") == 1) {
            if (u.password == null || !u.password.equals(c.str("oldPass"))) {
                throw new Fail("原密码错误");
            }
            st.passChecked.add(u.id);
            return "原密码正确";
        }
        if (!st.passChecked.contains(u.id)) {
            throw new Fail("请先验证原密码");
        }
        u.password = newPassword(c);
        st.passChecked.remove(u.id);
        return "密码修改成功";
    }

    private static String newPassword(Call c) {
        if (!c.str("newPass").equals(c.str("confirmPass"))) {
            throw new Fail("两次输入的密码不一致");
        }
        return c.str("newPass");
    }

    /** Keeps the uploaded picture under a new name and makes it the user's avatar. */
    private Object avatar(Call c) {
        State.User u = st.user(c.str("userId"));
        if (u == null) {
            throw new Fail("用户不存在");
        }
        if (c.pic == null || c.pic.length == 0) {
            throw new Fail("请选择头像图片");
        }
        u.avatar = "avatar/" + u.id + "-" + (++avatars) + ".png";
        media.put(u.avatar, c.pic);
        return "头像修改成功";
    }
}
