/*
 * Login screen that collects an account and password, checks them locally, and posts them to the
 * login API with the password AES-encrypted. Clicks, focus changes and text edits all feed shared
 * fields: the two flags set by the text watchers decide whether the login button is enabled, and
 * isPasswordVisible together with field focus picks one of four eye icons. The server reply comes
 * back through MyHandler as message 1, is parsed into the common BaseBean envelope and passed to
 * setLoginResult, which stores the user and tokens and closes the screen. A quick-login button is
 * shown only when an external content provider reports at least one row.
 */
package com.renleria.vgmagazine.activity.user;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.LoginBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.SpannableStringUtil;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.MyClickableSpan;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private EditText et_user, et_pass;
    private Context context;
    /**
     * Receives network replies for this screen; it is created in onCreate before initUI, so it
     * exists before any click can call login.
     */
    MyHandler handler;
    ImageView iv_back;
    private Button btn_login, btn_vgquicklogin;
    /**
     * Flipped together with isPasswordVisible on every eye click and selects the transformation
     * method; both start false and change only in that one branch, so they always hold the same
     * value.
     */
    private boolean showPassword;
    private ImageView iv_noshowpassword, iv_username, iv_userpass;
    private TextView tv_register, tv_privacy, tv_forgot_password;
    /**
     * Tracks whether the password is currently shown as plain text and picks the show/hide eye icon.
     */
    private boolean isPasswordVisible; //密码是否以明文显示
    private View view_username_bottom, view_userpass_bottom;
    /**
     * Snapshots of the two fields, taken when the login button is clicked and read only after
     * that.
     */
    private String username = "";
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        // handler and context are set before initUI because the listeners it registers use context
        // to start activities and login posts its reply to handler.
        handler = new MyHandler(this);
        context = this;
        initUI();
    }

    private void initUI() {

        initTitle(R.drawable.ic_selector_close, "登录", true);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        iv_username = findViewById(R.id.iv_username);
        et_user = findViewById(R.id.et_userloginname);
        view_username_bottom = findViewById(R.id.view_username_bottom);
        et_user.setOnFocusChangeListener(this); //添加焦点切换事件
        et_user.addTextChangedListener(new MyTextWathcerUserName()); //添加文本改变事件

        iv_userpass = findViewById(R.id.iv_userpass);
        et_pass = findViewById(R.id.et_userpass);
        et_pass.setOnFocusChangeListener(this);
        et_pass.addTextChangedListener(new MyTextWathcerUserPass());

        iv_noshowpassword = findViewById(R.id.iv_noshowpassword);
        iv_noshowpassword.setOnClickListener(this);
        view_userpass_bottom = findViewById(R.id.view_userpass_bottom);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        tv_register = findViewById(R.id.tv_registerlgoin);
        tv_register.setOnClickListener(this);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        tv_forgot_password.setOnClickListener(this);
        btn_vgquicklogin = findViewById(R.id.btn_vgquicklogin);
        btn_vgquicklogin.setOnClickListener(this);
        tv_privacy = findViewById(R.id.tv_privacy);
        SpannableStringBuilder privacy_spanableSb = new SpannableStringBuilder();
        tv_privacy.setOnTouchListener(new SpannableStringUtil.LinkMovementMethodOverride());
        // LinkMovementMethod routes taps to ClickableSpan objects in the text; without it the span
        // set below would not respond to clicks.
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_spanableSb.append("登录即同意UCG《隐私政策与用户协议》");
        // The span runs from index 8 to 19 of the 19-character text, from the opening 《 to the
        // end, so only the bracketed title opens the privacy page, built from the privacy_url
        // string formatted with AppConfig.PARAM_WEB_HOST.
        privacy_spanableSb.setSpan(new MyClickableSpan() {
            @Override
            public void onClick(View widget) {
                Utils.showWebviewActivity(LoginActivity.this,
                        String.format(LoginActivity.this.getString(R.string.privacy_url),
                                AppConfig.PARAM_WEB_HOST),null);
            }
        }, 8, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_privacy.setText(privacy_spanableSb);

        // Quick login is offered only when queryIsLogin finds at least one row; otherwise the
        // button takes no space in the layout.
        if (queryIsLogin()) {
            btn_vgquicklogin.setVisibility(View.VISIBLE);
        } else {
            btn_vgquicklogin.setVisibility(View.GONE);
        }


    }

    /**
     * Shows a progress dialog that MyHandler dismisses when any message arrives, then posts the
     * account and encrypted password; TreeMap keeps the parameters ordered by key. MyHandler
     * parses message 1 as the login reply and treats message 0 as a connection failure.
     */
    private void login(String account, String pass) {
        DialogUtils.showProgressDialog(context, "", "");
        Map<String, String> params = new TreeMap<>();
        params.put("account", account);

        params.put("password", AESOperator.getInstance().encrypt(pass));
        NetDaoOkHttp.post(API.LOGIN, params, handler, 1, false, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request code 1 is matched in onActivityResult, where result code 2 closes this
            // screen as well.
            case R.id.btn_vgquicklogin:
                Intent intent = new Intent(context, QuickLoginActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_registerlgoin:
                // Registering replaces the login screen on the back stack, whereas forgot-password
                // below leaves it there to return to.
                startActivity(new Intent(context, RegisterActivity.class));
                finish();
                break;
            case R.id.iv_back:
                this.finish();
                // The keyboard is hidden using whichever view holds focus at this point, after
                // finish has been requested.
                TDevice.hideSoftKeyboard(getCurrentFocus());
                break;
            case R.id.iv_noshowpassword:

                if (!showPassword) {
                    showPassword = true;
                    et_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showPassword = false;
                    et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // After flipping, the input type is reset to the matching variation (password
                // masks, visible password shows plain text) and the eye icon is set to the new
                // state, choosing the focused or unfocused drawable by the field's current focus,
                // the same four-way choice onFocusChange makes.
                if (isPasswordVisible) {
                    isPasswordVisible = false;
                    et_pass.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (et_pass.hasFocus()) {
                        iv_noshowpassword.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    } else {
                        iv_noshowpassword.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }

                } else {
                    isPasswordVisible = true;
                    et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (et_pass.hasFocus()) {
                        iv_noshowpassword.setImageResource(R.drawable.ic_password_show_focus_selector);
                    } else {
                        iv_noshowpassword.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    }

                }
                break;
            case R.id.btn_login:
                // Checks run in order and stop at the first failure: empty account, empty
                // password, then an account that StringUtils accepts as neither a mobile number
                // nor an email; for example account "abc" with password "x" gets only the
                // wrong-account toast.
                username = et_user.getText().toString();
                password = et_pass.getText().toString();

                if (StringUtils.isEmpty(username)) {
                    Utils.showToast("请输入用户名");
                    return;
                } else if (StringUtils.isEmpty(password)) {
                    Utils.showToast("请输入密码");
                    return;
                } else if (!StringUtils.isMobileNO(username) && !StringUtils.isEmail(username)) {
                    Utils.showToast("请输入正确的账号");
                    return;
                }
                // The request is sent only with a connection; without one a network-error toast is
                // shown and nothing is posted.
                if (TDevice.hasInternet())
                    login(username, password);
                else
                    Utils.showToast(getString(R.string.error_view_network_error_click_to_refresh));

                break;

            case R.id.tv_forgot_password:
                startActivity(new Intent(context, ForgetPassActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 for the quick-login request closes this screen; backing out of quick
        // login returns a different code and leaves the user here.
        if (requestCode == 1 && resultCode == 2) {
            //从快捷登录成功的回调
            finish();
        }
    }

    @Override
    public void onFocusChange(View view, boolean isFocus) {
        // Switches the leading icon and underline colour of whichever field gained or lost focus;
        // for the password field the eye icon also moves to its focused or unfocused drawable
        // while keeping the shown/hidden choice from isPasswordVisible.
        switch (view.getId()) {
            case R.id.et_userloginname:
                if (isFocus) {
                    iv_username.setImageResource(R.mipmap.iv_account_selected);
                    view_username_bottom.setBackgroundColor(getResources().getColor(R.color.tv_black));
                } else {
                    iv_username.setImageResource(R.mipmap.iv_account_normal);
                    view_username_bottom.setBackgroundColor(getResources().getColor(R.color.line_grey));
                }

                break;
            case R.id.et_userpass:
                if (isFocus) {

                    iv_userpass.setImageResource(R.mipmap.icon_password_unlock_res);
                    view_userpass_bottom.setBackgroundColor(getResources().getColor(R.color.tv_black));
                    if (isPasswordVisible) {
                        iv_noshowpassword.setImageResource(R.drawable.ic_password_show_focus_selector);
                    } else {
                        iv_noshowpassword.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    }


                } else {
                    iv_userpass.setImageResource(R.mipmap.icon_password_unlock_nor);
                    view_userpass_bottom.setBackgroundColor(getResources().getColor(R.color.line_grey));
                    if (isPasswordVisible) {
                        iv_noshowpassword.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    } else {
                        iv_noshowpassword.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }

                }
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending reply does not keep a finished screen in memory; if
     * the activity is gone the message is dropped without dismissing the dialog or parsing
     * anything.
     */
    private static class MyHandler extends Handler {

        WeakReference<LoginActivity> weakReference;

        public MyHandler(LoginActivity act) {
            weakReference = new WeakReference<LoginActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity act = weakReference.get();
            if (act != null) {
                DialogUtils.dismissDialog();
                switch (msg.what) {
                    case 0:
                        Utils.showToast("服务器连接失败");
                        break;
                    case 1:
                        // msg.obj is read as the JSON response text, logged, and parsed into
                        // BaseBean before setLoginResult decides success or failure.
                        Logs.loge("handler", "msg.obj=" + msg.obj.toString());
                        BaseBean bean = JSON.parseObject(msg.obj.toString(), BaseBean.class);
                        act.setLoginResult(bean);
                        break;
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press finishes the screen directly and returns true so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when the provider query yields a non-null cursor with at least one row; a
     * null cursor or zero rows gives false. The cursor is closed before returning either way.
     */
    private boolean queryIsLogin() {
        boolean isLogin = false;
        Uri uri_user = Uri.parse("content://com.konka.provider.Employees/employee");
        Cursor c_query = getContentResolver().query(uri_user, null, null, null, null);
        if (c_query != null) {
            c_query.moveToFirst();
            if (c_query.getCount() <= 0) {
                isLogin = false;
            } else {
                isLogin = true;
            }
        }
        if (c_query != null && !c_query.isClosed()) {
            c_query.close();
        }
        return isLogin;
    }

    /**
     * Sets isUsername from the field's length and re-derives the login button's enabled state and
     * background from both flags, in the same way as MyTextWathcerUserPass.
     */
    private class MyTextWathcerUserName implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // 当用户名内容发生异变，使其登录按钮点击变得可用
            if (editable.toString().length() > 0) {
                isUsername = true;
            } else {
                isUsername = false;
            }

            if (isUsername && isUserpass) {
                btn_login.setEnabled(true);
                btn_login.setBackgroundResource(R.drawable.btn_login_selector);
            } else {
                btn_login.setEnabled(false);
                btn_login.setBackgroundResource(R.drawable.draw_login_btn_unable);
            }
        }
    }

    /**
     * Each watcher updates only its own flag, so the button becomes enabled only after both fields
     * have held text, and turns disabled again as soon as either field is emptied.
     */
    private class MyTextWathcerUserPass implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                isUserpass = true;
            } else {
                isUserpass = false;
            }
            if (isUsername && isUserpass) {
                btn_login.setEnabled(true);
                btn_login.setBackgroundResource(R.drawable.btn_login_selector);
            } else {
                btn_login.setEnabled(false);
                btn_login.setBackgroundResource(R.drawable.draw_login_btn_unable);
            }
        }
    }

    private boolean isUserpass; //用户名密码输入框是否输入了密码
    private boolean isUsername; //用户名密码输入框是否输入了用户名


    /**
     * 保存用户登录返回的信息,回到调用登录的页面
     */
    private void setLoginResult(BaseBean bean) {
        // Status 0 means success; any other status shows the server's error text and keeps the
        // screen open for another attempt.
        if (bean.getStatus() == 0) {
            // The data payload is parsed a second time as LoginBean; the user is saved and set as
            // the current user, and both tokens are AES-encrypted before being stored under
            // KEY_ACCESS and KEY_REFRESH.
            LoginBean loginBean = JSON.parseObject(bean.getData().toString(), LoginBean.class);
            Utils.saveProduct(loginBean.getUser());
            setUserBean(loginBean.getUser());
            BaseApplication.set("KEY_ACCESS", AESOperator.getInstance().encrypt(loginBean.getAccessToken()));
            BaseApplication.set("KEY_REFRESH", AESOperator.getInstance().encrypt(loginBean.getRefreshToken()));
            // The login broadcast goes out before finish so other screens can react, and the
            // keyboard is hidden last using whichever view still has focus.
            Utils.sendBoradcastLogin(LoginActivity.this);
            this.finish();
            TDevice.hideSoftKeyboard(getCurrentFocus());
        } else {
            Utils.showToast(bean.getError());
        }

    }
}
