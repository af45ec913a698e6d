/*
 * Drives a sign-up screen where the user enters a phone number or email, a verification code, a
 * nickname and a password twice, then registers and is signed in. The activity handles its own
 * clicks and focus changes. Requests go through NetDaoOkHttp, and replies come back to the static
 * MyHandler tagged 1 (send code), 2 (check code) and 3 (register), with 0 for a connection
 * failure. Registration is chained: a valid form sends the code check, and a successful check
 * reply sends the register request, whose success stores the user and tokens and opens the main
 * screen. A Timer posts ticks to the same handler to count down the resend button.
 */
package com.renleria.vgmagazine.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.LoginBean;
import com.renleria.vgmagazine.bean.StringBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.SpannableStringUtil;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.MyClickableSpan;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Registered as the click and focus listener for the views wired in initUI, so onClick and
 * onFocusChange both dispatch on view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText et_account;
    private ImageView iv_mobile;
    private ImageView iv_cerification_code;
    private EditText et_cerification_code;
    private TextView tv_sendcerification_code;
    private ImageView iv_nickname;
    private EditText et_nickname;
    private ImageView iv_register_password;
    private EditText et_register_password;
    private ImageView iv_register_noshowpassword;
    private ImageView iv_register_surepassword;
    private EditText et_register_surepassword;
    private ImageView iv_register_surepasswordnotshow;
    private TextView tv_register_tologin;
    private Button btn_register;
    private TextView tv_privacy;
    /**
     * These three are copied from the form on every click in onClick and read back by
     * setVetifyCodeResult when the code-check reply arrives, so the register request sends the
     * values from the most recent click.
     */
    private String accountStr;
    private String usernickname;
    private String surepassword;
    /**
     * isPassShow and isDefaultVisible flip together on each eye-icon click; isDefaultVisible also
     * decides which eye icon onFocusChange shows for the password field.
     */
    private boolean isPassShow;
    private boolean isDefaultVisible;
    /**
     * Same pair as above, for the confirm-password field and its eye icon.
     */
    private boolean isConfirmPassDefaultVisible;
    private boolean isConfirmPassShow;
    private View view_password_bottom;
    private View view_surepassword_bottom;
    private View view_mobile_bottom;
    private View view_cerificationcode_bottom;
    private View view_nickname_bottom;
    /**
     * Set by MyTextWatcher from the length of whichever field was edited last.
     */
    private boolean isRegistable;

    private Timer mTimer;
    /**
     * Seconds left in the resend countdown: starts at 30, drops by one per tick and is reset to 30
     * when it reaches 0.
     */
    private int uncountTime = 30;
    /**
     * Message code for timer ticks; 11 keeps it apart from the reply codes 0 to 3 handled in
     * MyHandler.
     */
    private static final int WHAT_COUNT = 11;

    private StringBuffer sb;

    private Context context;
    MyHandler handler;//解决handler内存泄漏的问题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_regist);
        // Created before initUI so it exists before any listener can start a request or the
        // countdown timer.
        handler = new MyHandler(this);//解决handler内存泄漏的问题
        context = this;
        initUI();
    }

    public void initUI(){
        initTitle(R.drawable.ic_selector_close, "注册", true);
        iv_mobile = findViewById(R.id.iv_mobile);
        et_account = findViewById(R.id.et_account);
        et_account.setOnFocusChangeListener(this);
        view_mobile_bottom = findViewById(R.id.view_mobile_bottom);
        // Each input gets its own MyTextWatcher instance, but they all write the same isRegistable
        // flag and the same register button.
        et_account.addTextChangedListener(new MyTextWatcher());
        iv_cerification_code = findViewById(R.id.iv_cerification_code);
        et_cerification_code = findViewById(R.id.et_cerification_code);
        et_cerification_code.addTextChangedListener(new MyTextWatcher());
        et_cerification_code.setOnFocusChangeListener(this);
        tv_sendcerification_code = findViewById(R.id.tv_sendcerification_code);
        tv_sendcerification_code.setOnClickListener(this);
        view_cerificationcode_bottom = findViewById(R.id.view_cerificationcode_bottom);
        iv_nickname = findViewById(R.id.iv_nickname);
        et_nickname = findViewById(R.id.et_nickname);
        et_nickname.addTextChangedListener(new MyTextWatcher());
        et_nickname.setOnFocusChangeListener(this);
        view_nickname_bottom = findViewById(R.id.view_nickname_bottom);
        iv_register_password = findViewById(R.id.iv_register_password);
        et_register_password = findViewById(R.id.et_register_password);
        et_register_password.addTextChangedListener(new MyTextWatcher());
        et_register_password.setOnFocusChangeListener(this);
        iv_register_noshowpassword = findViewById(R.id.iv_register_noshowpassword);
        iv_register_noshowpassword.setOnClickListener(this);
        view_password_bottom = findViewById(R.id.view_password_bottom);
        iv_register_surepassword = findViewById(R.id.iv_register_surepassword);
        et_register_surepassword = findViewById(R.id.et_register_surepassword);
        et_register_surepassword.addTextChangedListener(new MyTextWatcher());
        et_register_surepassword.setOnFocusChangeListener(this);
        iv_register_surepasswordnotshow = findViewById(R.id.iv_register_surepasswordnotshow);
        iv_register_surepasswordnotshow.setOnClickListener(this);

        view_surepassword_bottom = findViewById(R.id.view_surepassword_bottom);

        tv_register_tologin = findViewById(R.id.tv_register_tologin);
        tv_register_tologin.setOnClickListener(this);
        btn_register = findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        tv_privacy = findViewById(R.id.tv_privacy);

        SpannableStringBuilder spBuilder = new SpannableStringBuilder();
        // The touch override and LinkMovementMethod together let the clickable span set below
        // receive taps.
        tv_privacy.setOnTouchListener(new SpannableStringUtil.LinkMovementMethodOverride());
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        spBuilder.append("注册即同意UCG《隐私政策与用户协议》");
        // The range 8 to 19 (end exclusive) covers indices 8 through 18 of the 19-character text,
        // the bracketed agreement title with its brackets, so only that part is clickable.
        spBuilder.setSpan(new MyClickableSpan(){
            @Override
            public void onClick(View widget) {
                // The page address comes from formatting the privacy_url string resource with
                // AppConfig.PARAM_WEB_HOST.
                Utils.showWebviewActivity(RegisterActivity.this, String.format(getString(R.string.privacy_url), AppConfig.PARAM_WEB_HOST), null);
            }
        }, 8, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_privacy.setText(spBuilder);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus each field switches its icon and underline to the highlighted look, and on blur
        // back to grey; the code field also recolors its send button text.
        switch (v.getId()){
            case R.id.et_account:
                if(hasFocus){
                    iv_mobile.setImageResource(R.mipmap.iv_phonenumber_res);
                    view_mobile_bottom.setBackgroundColor(getResources().getColor(R.color.tv_black));
                }else {
                    iv_mobile.setImageResource(R.mipmap.iv_phonenumber_nor);
                    view_mobile_bottom.setBackgroundColor(getResources().getColor(R.color.line_grey));
                }
                break;
            case R.id.et_cerification_code:
                if(hasFocus){
                    iv_cerification_code.setImageResource(R.mipmap.iv_getverificationcode_res);
                    view_cerificationcode_bottom.setBackgroundColor(getResources().getColor(R.color.tv_black));
                    tv_sendcerification_code.setTextColor(getResources().getColor(R.color.orange));
                }else {
                    iv_cerification_code.setImageResource(R.mipmap.iv_getverificationcode_nor);
                    view_cerificationcode_bottom.setBackgroundColor(getResources().getColor(R.color.line_grey));
                    tv_sendcerification_code.setTextColor(getResources().getColor(R.color.tv_grey));
                }
                break;
            case R.id.et_nickname:
                if(hasFocus){
                    iv_nickname.setImageResource(R.mipmap.iv_nikename_res);
                    view_nickname_bottom.setBackgroundColor(getResources().getColor(R.color.tv_black));
                }else {
                    iv_nickname.setImageResource(R.mipmap.iv_nikename_nor);
                    view_nickname_bottom.setBackgroundColor(getResources().getColor(R.color.line_grey));
                }
                break;
            case R.id.et_register_password:
                if(hasFocus){
                    iv_register_password.setImageResource(R.mipmap.icon_password_unlock_res);
                    view_password_bottom.setBackgroundColor(getResources().getColor(R.color.tv_black));
                    // The eye icon keeps its shown or hidden state from isDefaultVisible; only its
                    // focused or unfocused variant changes with focus.
                    if (isDefaultVisible) {
                        iv_register_noshowpassword.setImageResource(R.drawable.ic_password_show_focus_selector);
                    } else {
                        iv_register_noshowpassword.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    }
                }else {
                    iv_register_password.setImageResource(R.mipmap.icon_password_unlock_nor);
                    view_password_bottom.setBackgroundColor(getResources().getColor(R.color.line_grey));
                    if (isDefaultVisible) {
                        iv_register_noshowpassword.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    } else {
                        iv_register_noshowpassword.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }
                }
                break;
            case R.id.et_register_surepassword:
                if(hasFocus){
                    iv_register_surepassword.setImageResource(R.mipmap.icon_password_lock_res);
                    view_surepassword_bottom.setBackgroundColor(getResources().getColor(R.color.tv_black));
                    if (isConfirmPassDefaultVisible) {
                        iv_register_surepasswordnotshow.setImageResource(R.drawable.ic_password_show_focus_selector);
                    } else {
                        iv_register_surepasswordnotshow.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    }
                }else {
                    iv_register_surepassword.setImageResource(R.mipmap.icon_password_lock_nor);
                    view_surepassword_bottom.setBackgroundColor(getResources().getColor(R.color.line_grey));
                    if (isConfirmPassDefaultVisible) {
                        iv_register_surepasswordnotshow.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    } else {
                        iv_register_surepasswordnotshow.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // All fields are read on every click, including the eye toggles and the login link, which
        // also refreshes the fields that setVetifyCodeResult reads later.
        accountStr = et_account.getText().toString().trim();
        String codeStr = et_cerification_code.getText().toString().trim();
        usernickname = et_nickname.getText().toString().trim();
        String passwordStr = et_register_password.getText().toString().trim();
        int len = passwordStr.length();
        surepassword = et_register_surepassword.getText().toString().trim();
        switch (v.getId()){
            case R.id.btn_register:
                // Checks run in order and stop at the first failure with a toast: account present,
                // phone or email format, code present, nickname present and at most 25 characters,
                // both passwords present and equal, then password length.
                if (StringUtils.isEmpty(accountStr)) {
                    Utils.showToast("请输入手机号");
                    return;
                }
                if (!StringUtils.isMobileNO(accountStr) && !StringUtils.isEmail(accountStr)) {
                    Utils.showToast("请输入正确的手机号/邮箱");
                    return;
                }
                if (StringUtils.isEmpty(codeStr)) {
                    Utils.showToast("请输入验证码");
                    return;
                }
                if (StringUtils.isEmpty(usernickname)) {
                    Utils.showToast("请输入昵称");
                    return;
                }
                if (usernickname.length() > 25) {
                    Utils.showToast("昵称过长");
                    return;
                }
                if (StringUtils.isEmpty(passwordStr)) {
                    Utils.showToast("请输入密码");
                    return;
                }

                if (StringUtils.isEmpty(surepassword)) {
                    Utils.showToast("请输入确认密码");
                    return;
                }

                if (!passwordStr.equals(surepassword)) {
                    Utils.showToast("密码和确认密码不一致");
                    return;
                }

                // Length must be 8 to 16 inclusive: 8 passes since 8 > 7, 16 passes since 16 < 17,
                // and 17 fails; the length is of the trimmed text, so surrounding spaces don't
                // count.
                if (len > 7 && len < 17) {

                    if(TDevice.hasInternet()){
                        // Starts the chain: the check reply (code 2) goes to setVetifyCodeResult,
                        // which sends the register request.
                        checkCode(accountStr, codeStr, 1);
                    }else{
                        Utils.showToast(getString(R.string.error_view_network_error_click_to_refresh));
                    }
                }else {
                    Utils.showToast("请输入密码为8~16位");
                }
                break;

            case R.id.iv_register_noshowpassword:
                // Each click flips both the transformation method and the input type; the icon
                // then shows the new visibility in the variant matching the field's current focus.
                if (!isPassShow) {
                    isPassShow = true;
                    et_register_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isPassShow = false;
                    et_register_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (isDefaultVisible) {
                    isDefaultVisible = false;
                    et_register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if(et_register_password.hasFocus()){
                        iv_register_noshowpassword.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    }else {
                        iv_register_noshowpassword.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }
                } else {
                    isDefaultVisible = true;
                    et_register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if(et_register_password.hasFocus()){
                        iv_register_noshowpassword.setImageResource(R.drawable.ic_password_show_focus_selector);
                    }else {
                        iv_register_noshowpassword.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    }
                }
                break;
            case R.id.iv_register_surepasswordnotshow:
                // Same toggle as the password field, driven by the confirm-password pair of flags.
                if (!isConfirmPassShow) {
                    isConfirmPassShow = true;
                    et_register_surepassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isConfirmPassShow = false;
                    et_register_surepassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (isConfirmPassDefaultVisible) {
                    isConfirmPassDefaultVisible = false;
                    et_register_surepassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if(et_register_surepassword.hasFocus()){
                        iv_register_surepasswordnotshow.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    }else {
                        iv_register_surepasswordnotshow.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }
                } else {
                    isConfirmPassDefaultVisible = true;
                    et_register_surepassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if(et_register_surepassword.hasFocus()){
                        iv_register_surepasswordnotshow.setImageResource(R.drawable.ic_password_show_focus_selector);
                    }else {
                        iv_register_surepasswordnotshow.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    }
                }
                break;
            case R.id.tv_register_tologin:
                // Opens the login screen and finishes this one, so going back does not return to
                // the form.
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.tv_sendcerification_code:
                // Email is tested before phone; an account that matches neither gets the format
                // toast and no request is sent.
                if (StringUtils.isEmpty(accountStr)) {
                    Utils.showToast("请输入手机号/邮箱");
                    return;
                }
                if(TDevice.hasInternet()){
                    if(StringUtils.isEmail(accountStr)){
                        getCode(accountStr, 1, true);
                        return;
                    }
                    if(StringUtils.isMobileNO(accountStr)){
                        getCode(accountStr, 1, false);
                        return;
                    }
                    Utils.showToast("请输入正确的手机号/邮箱");
                }else{
                    Utils.showToast(getString(R.string.error_view_network_error_click_to_refresh));
                }

                break;
            default:break;
        }
    }

    /**
     * Shows the progress dialog, then sends a GET whose reply arrives as message 1. Email accounts
     * always send type 4 and ignore the type argument; phone accounts send type as given.
     * Uri.encode escapes characters such as @ and + in the account.
     */
    private void getCode(String account, int type, boolean isEmailAccount){
        DialogUtils.showProgressDialog(context, "", "");
        if(isEmailAccount){
            NetDaoOkHttp.getData(API.SEND_EMAIL_CODE + "email=" + Uri.encode(account) + "&type=4", handler, 1);
        }else{
            NetDaoOkHttp.getData(API.SEND_PHONE_CODE + "phoneNum=" + Uri.encode(account) + "&type=" + type, handler, 1);
        }
    }

    /**
     * Sends the account under phoneNum whichever kind it is, with account and code URL-encoded;
     * the reply arrives as message 2.
     */
    private void checkCode(String account, String code, int type){
        DialogUtils.showProgressDialog(context, "", "");
        NetDaoOkHttp.getData(API.CHECK_CODE + "phoneNum=" + Uri.encode(account) + "&code=" + Uri.encode(code) + "&type=" + type, handler, 2);
    }

    /**
     * The TreeMap orders parameters by key: account, nickName, password, registType. The password
     * is encrypted through AESOperator before sending. No progress dialog is shown, because the
     * one from checkCode is dismissed when its reply arrives; this reply arrives as message 3.
     */
    private void register(String account, String nickname, String password){
        Map<String, String> map = new TreeMap<>();
        map.put("account", account);
        map.put("nickName", nickname);
        map.put("password", AESOperator.getInstance().encrypt(password));
        map.put("registType", "1");
        NetDaoOkHttp.post(API.REGIST, map, handler, 3, false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running countdown so the timer thread stops posting ticks once the screen is
        // destroyed.
        closeTimer();
    }

    private void closeTimer() {
        // The null check lets this run when no countdown was started, and clearing the field lets
        // a later startTimerTask create a fresh Timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Ticks every 1000 ms after a first 1000 ms delay, on the Timer's own thread; it only posts
     * WHAT_COUNT, so setCountDown changes views on the thread that created the handler, the UI
     * thread in onCreate.
     */
    private void startTimerTask() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = WHAT_COUNT;
                handler.sendMessage(msg);
            }
        },
                1000,
                1000
        );
    }

    private void setGetCodeResult(StringBean stringBean){
        // Any nonzero status counts as success here. The send button stays disabled until
        // setCountDown re-enables it after 30 ticks.
        if(stringBean.getStatus() != 0){
            Utils.showToast("发送成功");
            tv_sendcerification_code.setEnabled(false);
            startTimerTask();
        }else{
            Utils.showToast(stringBean.getError());
        }
    }

    private void setVetifyCodeResult(StringBean stringBean){
        // A nonzero status means the code was accepted; register then sends the stored account,
        // nickname and confirm password, which equals the password after onClick's check.
        if(stringBean.getStatus() != 0){
            if(TDevice.hasInternet()){
                register(accountStr, usernickname, surepassword);
            }else{
                Utils.showToast(getResources().getString(R.string.error_view_network_error_click_to_refresh));
            }
        }else{
            Utils.showToast(stringBean.getError());
        }
    }

    private void setLoginResult(BaseBean baseBean){
        // Here status 0 means success, unlike the two code replies; the reply's data is turned
        // back into text and parsed into LoginBean.
        if(baseBean.getStatus() == 0){
            LoginBean loginBean = JSON.parseObject(baseBean.getData().toString(), LoginBean.class);
            Utils.saveProduct(loginBean.getUser());
            setUserBean(loginBean.getUser());
            // Both tokens are stored encrypted, under KEY_ACCESS and KEY_REFRESH.
            BaseApplication.set("KEY_ACCESS", AESOperator.getInstance().encrypt(loginBean.getAccessToken()));
            BaseApplication.set("KEY_REFRESH", AESOperator.getInstance().encrypt(loginBean.getRefreshToken()));
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("initIndex", 2);
            startActivity(intent);
            // The login broadcast goes out after the main screen is started and before this one
            // finishes.
            Utils.sendBoradcastLogin(RegisterActivity.this);
            finish();
            TDevice.hideSoftKeyboard(getCurrentFocus());
        }else{
            Utils.showToast(baseBean.getError());
        }
    }

    private void setCountDown(){
        // Worked example: the first tick shows 29 and the 30th shows 0; the timer then stops, the
        // button is re-enabled with its original label, and the count resets to 30 for the next
        // send.
        uncountTime--;
        tv_sendcerification_code.setText(uncountTime+"");
        if (uncountTime == 0) {
            closeTimer();
            tv_sendcerification_code.setEnabled(true);
            tv_sendcerification_code.setText("获取验证码");
            uncountTime = 30;
        }
    }

    /**
     * Static and holding the activity through a WeakReference, so queued messages don't keep a
     * destroyed activity alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler{
        WeakReference<RegisterActivity> weakReference;
        public MyHandler(RegisterActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity registerActivity = weakReference.get();
            if(registerActivity != null){
                // The progress dialog is dismissed for every reply, including connection failures,
                // but not for countdown ticks, which come while a request may still be pending.
                if (msg.what != WHAT_COUNT) {
                    DialogUtils.dismissDialog();
                }
                switch (msg.what){
                    case 0://连接失败
                        Utils.showToast("服务器连接失败");
                        break;
                    case 1://获取验证码
                        // msg.obj holds the raw reply text, parsed here into the bean each result
                        // method expects.
                        registerActivity.setGetCodeResult(JSON.parseObject(msg.obj.toString(), StringBean.class));
                        break;
                    case 2://检查验证码
                        registerActivity.setVetifyCodeResult(JSON.parseObject(msg.obj.toString(), StringBean.class));
                        break;
                    case 3://注册
                        registerActivity.setLoginResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                        break;
                    case WHAT_COUNT:
                        registerActivity.setCountDown();
                        break;
                    default:break;
                }
            }

        }
    }

    /**
     * Inner (non-static) class so it can reach btn_register; only afterTextChanged does any work.
     */
    private class MyTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The button follows only the field just edited: typing into any one field enables it
            // even if others are empty, and clearing any field disables it; onClick's checks cover
            // the rest.
            if(editable.toString().length() > 0){
                isRegistable = true;
            }else{
                isRegistable = false;
            }
            if(isRegistable){
                btn_register.setEnabled(true);
                btn_register.setBackgroundResource(R.drawable.btn_login_selector);
            }else {
                btn_register.setEnabled(false);
                btn_register.setBackgroundResource(R.drawable.draw_login_btn_unable);
            }
        }
    }
}
