/*
 * Lets the user set a new password in one of two modes chosen at startup. If the launching intent
 * carries extras, it recovers a forgotten password for the given account and kind. Otherwise it
 * changes the signed-in user's password. Two text watchers share flags so the submit button is
 * enabled only while both fields hold text; onClick then checks the pair and sends a GET request
 * whose reply comes back through MyHandler under request code 1 for recovery or 2 for change. The
 * matching result method treats a nonzero status as success, and focus changes and eye-icon clicks
 * keep the icons and underlines in step with the isNewVisible and isConfirmVisible flags.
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
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.bean.StringBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.SpannableStringUtil;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.MyClickableSpan;

import java.lang.ref.WeakReference;

/**
 * 功能:重置密码的界面
 */

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private Context context;
    private ImageView iv_findpassword_confirm;
    private EditText et_findconfirmpass;
    private ImageView iv_findpassword_confirm_visibility;
    private View view_findconfirm_line;
    private ImageView iv_findpassword_new;
    private EditText et_findnewpass;
    private ImageView iv_findpassword_new_visibility;
    private View view_findnewpass_line;
    private Button btn_updatepassword;
    private TextView tv_privacy;

    /**
     * 新密码的标志
     */
    private boolean tagnewpass;
    /**
     * 确认密码的标志
     */
    private boolean tagConfirenewpass;
    /**
     * 新密码是否可见
     */
    private boolean isNewVisible = false;

    /**
     * 确认密码是否可见
     */
    private boolean isConfirmVisible = false;

    /**
     * 控制忘记密码和重置密码界面的显示
     */
    private boolean isForgetPass = false;

    /**
     * 找回密码时的帐号
     */
    private String account;
    /**
     * 找回密码时的类型
     */
    private int kindtype;



    /**
     * 网络请求的handler
     */
    ResetPasswordActivity.MyHandler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reset_password);
        // The handler must exist before any request is sent, because both request methods pass it
        // to NetDaoOkHttp to receive the reply.
        handler = new ResetPasswordActivity.MyHandler(this);
        context = this;
        // Any extras at all switch the screen into recovery mode; a missing "account" key leaves
        // account null and a missing "kindtype" reads as 0, yet the mode still changes.
        Bundle resetPassBundle = getIntent().getExtras();
        if (resetPassBundle != null) {
            account = resetPassBundle.getString("account");
            kindtype = resetPassBundle.getInt("kindtype");
            isForgetPass = true;
        }
        initUI();

    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // The title follows the mode set in onCreate, so isForgetPass must be assigned before
        // initUI runs.
        if(isForgetPass){
           initTitle(R.drawable.title_back_selector, "找回密码", false);
        }else{
            initTitle(R.drawable.title_back_selector, "重置密码", false);
        }
        //新密码
        iv_findpassword_new = (ImageView) findViewById(R.id.iv_findpassword_new);
        et_findnewpass = (EditText) findViewById(R.id.et_findnewpass);
        et_findnewpass.setOnFocusChangeListener(this);
        // Each field has its own watcher; each watcher writes one flag but reads both, so the
        // button state always depends on the pair.
        et_findnewpass.addTextChangedListener(new MyTextWathcerNewpass());
        iv_findpassword_new_visibility = (ImageView) findViewById(R.id.iv_findpassword_new_visibility);
        iv_findpassword_new_visibility.setOnClickListener(this);
        view_findnewpass_line = findViewById(R.id.view_findnewpass_line);
        //确认密码
        iv_findpassword_confirm = (ImageView) findViewById(R.id.iv_findpassword_confirm);
        et_findconfirmpass = (EditText) findViewById(R.id.et_findconfirmpass);
        et_findconfirmpass.addTextChangedListener(new MyTextWathcerConfireNewpass());
        et_findconfirmpass.setOnFocusChangeListener(this);
        iv_findpassword_confirm_visibility = (ImageView) findViewById(R.id.iv_findpassword_confirm_visibility);
        iv_findpassword_confirm_visibility.setOnClickListener(this);
        view_findconfirm_line = findViewById(R.id.view_findconfirm_line);


        btn_updatepassword = (Button) findViewById(R.id.btn_updatepassword);
        btn_updatepassword.setOnClickListener(this);
        // Starts disabled because both fields are empty; only the watchers turn it on.
        btn_updatepassword.setEnabled(false);

        //登录 - 隐私政策和使用协议的内容
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        SpannableStringBuilder style = new SpannableStringBuilder();
        // The touch override together with LinkMovementMethod lets the clickable span inside this
        // TextView receive taps.
        tv_privacy.setOnTouchListener(new SpannableStringUtil.LinkMovementMethodOverride());
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        style.append("登录即同意UCG《隐私政策与用户协议》");
        // Offsets 8 to 19 (end exclusive) cover the eleven characters from the opening 《 to the
        // closing 》, so only the bracketed title is clickable; changing the appended text means
        // recomputing both offsets.
        style.setSpan(new MyClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the privacy page in the in-app web view, placing AppConfig.PARAM_WEB_HOST
                // into the privacy_url format string.
                Utils.showWebviewActivity(ResetPasswordActivity.this, String.format(getString(R.string.privacy_url), AppConfig.PARAM_WEB_HOST), null);
            }
        }, 8, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_privacy.setText(style);
    }

    //新密码变化
    private class MyTextWathcerNewpass implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text sets the flag, and clearing the field back to nothing resets it.
            if (s.toString().length() > 0) {
                tagnewpass = true;
            } else {
                tagnewpass = false;
            }
            // Example: the new field holds "a" and the confirm field is empty, so tagnewpass is
            // true and tagConfirenewpass false, and the button stays disabled with the unable
            // background.
            if (tagnewpass && tagConfirenewpass) {
                btn_updatepassword.setEnabled(true);
                btn_updatepassword.setBackgroundResource(R.drawable.btn_login_selector);
            } else {
                btn_updatepassword.setEnabled(false);
                btn_updatepassword.setBackgroundResource(R.drawable.draw_login_btn_unable);
            }
        }
    }

    //确认密码变化
    private class MyTextWathcerConfireNewpass implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirrors the new-password watcher so that an edit in either field can enable or
            // disable the button.
            if (s.toString().length() > 0) {
                tagConfirenewpass = true;
            } else {
                tagConfirenewpass = false;
            }
            if (tagnewpass && tagConfirenewpass) {
                btn_updatepassword.setEnabled(true);
                btn_updatepassword.setBackgroundResource(R.drawable.btn_login_selector);
            } else {
                btn_updatepassword.setEnabled(false);
                btn_updatepassword.setBackgroundResource(R.drawable.draw_login_btn_unable);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view: the submit button runs the checks and request, and the
        // two eye icons toggle password visibility.
        switch (view.getId()) {
            case R.id.btn_updatepassword:
                String newPass = et_findnewpass.getText().toString();
                String confirmPass = et_findconfirmpass.getText().toString();
                // Checks run in this order and stop at the first failure with a single toast:
                // empty new password, empty confirmation, mismatch, then length.
                if (StringUtils.isEmpty(newPass)) {
                    Utils.showToast("请输入新密码");
                    return;
                }
                if (StringUtils.isEmpty(confirmPass)) {
                    Utils.showToast("请输入确认密码");
                    return;
                }
                if (!newPass.equals(confirmPass)) {
                    Utils.showToast("新密码与确认密码不一致");
                    return;
                }
                // Accepts lengths 8 through 16. A 7-character password fails the first test and a
                // 17-character one fails the second, while 16 passes both; since equality was
                // already checked, only newPass needs measuring.
                if (newPass.length() <= 7 || newPass.length() >= 17) {
                    Utils.showToast("请输入8~16位新密码");
                    return;
                }

                // The mode flag from onCreate picks the request, and both request methods check
                // connectivity again before sending.
                if (TDevice.hasInternet()) {
                    if (isForgetPass) {
                        forgetResetPass(account, newPass, confirmPass, kindtype);
                    } else {
                        updatePassWord(newPass, confirmPass);
                    }
                } else {
                    Utils.showToast(getResources().getString(R.string.error_view_network_error_click_to_refresh));
                }
                break;
            case R.id.iv_findpassword_new_visibility:
                // Toggling flips the flag and switches the input type between masked and visible
                // password. The eye icon takes its focus or unfocus variant from the field's
                // current focus, so it matches what onFocusChange would draw.
                if (isNewVisible) {
                    isNewVisible = false;
                    et_findnewpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (et_findnewpass.hasFocus()) {
                        iv_findpassword_new_visibility.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    } else {
                        iv_findpassword_new_visibility.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }

                } else {
                    isNewVisible = true;
                    et_findnewpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (et_findnewpass.hasFocus()) {
                        iv_findpassword_new_visibility.setImageResource(R.drawable.ic_password_show_focus_selector);
                    } else {
                        iv_findpassword_new_visibility.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    }
                }
                break;
            case R.id.iv_findpassword_confirm_visibility:
                // Same toggle for the confirmation field, driven by isConfirmVisible.
                if (isConfirmVisible) {
                    isConfirmVisible = false;
                    et_findconfirmpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (et_findconfirmpass.hasFocus()) {
                        iv_findpassword_confirm_visibility.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    } else {
                        iv_findpassword_confirm_visibility.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }

                } else {
                    isConfirmVisible = true;
                    et_findconfirmpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (et_findconfirmpass.hasFocus()) {
                        iv_findpassword_confirm_visibility.setImageResource(R.drawable.ic_password_show_focus_selector);

                    } else {
                        iv_findpassword_confirm_visibility.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    }
                }

                break;
        }
    }

    /**
     * 焦点变化
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        // On focus a field gets the _res lock image and a black underline, and on blur the _nor
        // image and a grey line. The eye icon keeps its shown or hidden form from the visibility
        // flag and only switches between its focus and unfocus variants.
        switch (view.getId()) {
            case R.id.et_findnewpass:
                if (b) {
                    iv_findpassword_new.setImageResource(R.mipmap.icon_password_unlock_res);
                    view_findnewpass_line.setBackgroundColor(getResources().getColor(R.color.tv_black));
                    if (isNewVisible) {
                        iv_findpassword_new_visibility.setImageResource(R.drawable.ic_password_show_focus_selector);
                    } else {
                        iv_findpassword_new_visibility.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    }
                } else {
                    iv_findpassword_new.setImageResource(R.mipmap.icon_password_unlock_nor);
                    view_findnewpass_line.setBackgroundColor(getResources().getColor(R.color.line_grey));
                    if (isNewVisible) {
                        iv_findpassword_new_visibility.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    } else {
                        iv_findpassword_new_visibility.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }
                }
                break;
            case R.id.et_findconfirmpass:
                if (b) {
                    // The confirmation field uses the lock images, while the new-password field
                    // uses the unlock ones.
                    iv_findpassword_confirm.setImageResource(R.mipmap.icon_password_lock_res);
                    view_findconfirm_line.setBackgroundColor(getResources().getColor(R.color.tv_black));
                    if (isConfirmVisible) {
                        iv_findpassword_confirm_visibility.setImageResource(R.drawable.ic_password_show_focus_selector);
                    } else {
                        iv_findpassword_confirm_visibility.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    }
                } else {
                    iv_findpassword_confirm.setImageResource(R.mipmap.icon_password_lock_nor);
                    view_findconfirm_line.setBackgroundColor(getResources().getColor(R.color.line_grey));
                    if (isConfirmVisible) {
                        iv_findpassword_confirm_visibility.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    } else {
                        iv_findpassword_confirm_visibility.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }
                }
                break;
        }
    }


    /**
     * 设置新密码
     */
    private void forgetResetPass(String account, String newPass, String confirmPass, int type) {
        // Shows a progress dialog that MyHandler dismisses on any reply; the account and both
        // passwords are URL-encoded, while the integer type is appended as is.
        if(TDevice.hasInternet()){
            DialogUtils.showProgressDialog(context, "", "");
            // Sent as a GET with request code 1, which MyHandler routes to setFindPwdResult.
            NetDaoOkHttp.getData(API.FORGET_PASSWORD +
                    "bandNum=" + Uri.encode(account) +
                    "&newPass=" + Uri.encode(newPass) +
                    "&confirmPass=" + Uri.encode(confirmPass) +
                    "&type=" + type, handler, 1);
        }else{
            Utils.showToast(getResources().getString(R.string.error_view_network_error_click_to_refresh));
        }


    }

    /**
     * 设置新密码
     */
    private void updatePassWord(String newPass, String confirmPass) {
        if(TDevice.hasInternet()){
            DialogUtils.showProgressDialog(context, "", "");
            // The change request carries the signed-in user's id from getUserBean and a fixed type
            // of 2, and uses request code 2, which MyHandler routes to setResetPwdResult.
            NetDaoOkHttp.getData(API.UPDATE_PASSWORD +
                    "userId=" + getUserBean().getId() +
                    "&newPass=" + Uri.encode(newPass) +
                    "&confirmPass=" + Uri.encode(confirmPass) +
                    "&type=" + 2, handler, 2);
        }else{
            Utils.showToast(getResources().getString(R.string.error_view_network_error_click_to_refresh));
        }


    }

    /**
     * 忘记重置密码
     *
     * @param stringBean 找回密码返回的数据
     */
    private void setFindPwdResult(StringBean stringBean) {
        // Any nonzero status counts as success: the server's data text is shown, the login screen
        // is started and this one finishes. A status of 0 shows the error text and keeps the form
        // as entered.
        if (stringBean.getStatus() != 0) {
            Utils.showToast(stringBean.getData());
            Intent intentLogin = new Intent(context, LoginActivity.class);
            startActivity(intentLogin);
            finish();
            TDevice.hideSoftKeyboard(getCurrentFocus());
        } else {
            Utils.showToast(stringBean.getError());
        }
    }

    /**
     * 修改密码的结果
     */
    private void setResetPwdResult(StringBean stringBean) {
        // On success the caller receives result code 1 with an empty intent before this screen
        // finishes; a status of 0 shows the error text and leaves the fields unchanged.
        if (stringBean.getStatus() != 0) {
            Utils.showToast(stringBean.getData());
            Intent intent = new Intent();
            setResult(1, intent);
            finish();
            TDevice.hideSoftKeyboard(getCurrentFocus());
        } else {
            Utils.showToast(stringBean.getError());
        }
    }

    /**
     * Receives network replies on the main thread and holds the activity only through a weak
     * reference, so a reply arriving after the activity has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<ResetPasswordActivity> weakReference;

        public MyHandler(ResetPasswordActivity resetPasswordActivity) {
            weakReference = new WeakReference<ResetPasswordActivity>(resetPasswordActivity);

        }

        @Override
        public void handleMessage(Message msg) {
            ResetPasswordActivity resetPasswordActivity = weakReference.get();
            if (resetPasswordActivity != null) {
                // The progress dialog is dismissed for every reply code, including the failure
                // code 0, before the code is dispatched.
                DialogUtils.dismissDialog();
                switch (msg.what) {
                    case 0:
                        Utils.showToast("服务器连接失败");
                        break;
                    case 1://忘记密码
                        // msg.obj carries the response body, which fastjson parses into a
                        // StringBean.
                        StringBean findPwdBean = JSON.parseObject(msg.obj.toString(), StringBean.class);
                        resetPasswordActivity.setFindPwdResult(findPwdBean);

                        break;
                    case 2://重置登录的密码
                        StringBean resetPasswordBean = JSON.parseObject(msg.obj.toString(), StringBean.class);
                        resetPasswordActivity.setResetPwdResult(resetPasswordBean);
                        break;
                }
            }
        }
    }


}
