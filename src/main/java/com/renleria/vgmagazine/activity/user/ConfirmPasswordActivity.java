/*
 * Lets a signed-in user confirm the current password before setting a new one. Typing enables the
 * confirm button, the eye icon masks or reveals the text, and focus changes swap the icons and
 * underline color. Confirming sends the trimmed password and the user id to the server, and
 * MyHandler gets the reply on the main thread. A nonzero status opens ResetPasswordActivity for a
 * result. When that screen returns result code 1, this page closes as well.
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
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.bean.StringBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * 确认原密码
 */

public class ConfirmPasswordActivity extends BaseActivity {
    private Button btn_confirmPassword;
    private ImageView iv_lock,iv_password_visibility;
    private View view_oldpass_line;
    private EditText et_oldpass;
    /**
     * Created in onCreate before any request can be sent, so every reply has a target. It holds
     * the activity only weakly.
     */
    MyHandler handler;
    /**
     * True while the password is shown in clear text. Both the focus listener and the toggle in
     * onClick read it, so the eye icon follows the current input type.
     */
    private boolean isVisible =false;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_password_confirm);
        handler=new MyHandler(this);

        context=this;
        initUI();
    }
    private void initUI(){
        initTitle(R.drawable.title_back_selector,"修改密码",false);
        //初始化图片显示
        iv_lock=(ImageView)findViewById(R.id.iv_password_old);
        iv_password_visibility=(ImageView)findViewById(R.id.iv_password_old_visibility);
        iv_password_visibility.setOnClickListener(this);
        view_oldpass_line=findViewById(R.id.view_oldpass_line);
        //初始化EditText
        et_oldpass=(EditText)findViewById(R.id.et_oldpass);
        // Focus swaps the lock icon and the underline color between active and inactive versions.
        // The eye icon also depends on isVisible, which gives four drawables, the same four that
        // the toggle in onClick chooses from.
        et_oldpass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    iv_lock.setImageResource(R.mipmap.icon_password_lock_res);
                    view_oldpass_line.setBackgroundColor(getResources().getColor(R.color.tv_black));
                    if(isVisible){
                        iv_password_visibility.setImageResource(R.drawable.ic_password_show_focus_selector);
                    }else{
                        iv_password_visibility.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    }
                }else{
                    iv_lock.setImageResource(R.mipmap.icon_password_lock_nor);
                    view_oldpass_line.setBackgroundColor(getResources().getColor(R.color.line_grey));
                    if(isVisible){
                        iv_password_visibility.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    }else {
                        iv_password_visibility.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }
                }
            }
        });

        // Any character, spaces included, enables the button and its active background. onClick
        // trims the text, so "   " passes this check and is then rejected there with a prompt.
        et_oldpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                if(edit.toString().length()>0){
                    btn_confirmPassword.setEnabled(true);
                    btn_confirmPassword.setBackgroundResource(R.drawable.btn_login_selector);
                } else{
                    btn_confirmPassword.setEnabled(false);
                    btn_confirmPassword.setBackgroundResource(R.drawable.draw_login_btn_unable);
                }
            }
        });

        // The text watcher above uses this field. It is assigned here, still inside initUI, before
        // the user can type.
        btn_confirmPassword=(Button)findViewById(R.id.btn_confirmpassword);
        btn_confirmPassword.setOnClickListener(this);
    }

    /**
     * ResetPasswordActivity is started with request code 1. Only result code 1 closes this page;
     * any other result leaves the user here to try again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==1){//关闭此页面
            if(resultCode==1){
                finish();
            }
        }
    }

    //确认原密码
    private void confirmPassWord(String oldPass){
        // The progress dialog stays up until MyHandler dismisses it, on either the reply or the
        // failure message.
        DialogUtils.showProgressDialog(context,"","");
        // Uri.encode keeps characters such as & or = from splitting the query; "a&b" is sent as
        // "a%26b". The user id comes from the base activity's user bean, and type=1 is sent as is.
        String url=API.UPDATE_PASSWORD+"userId="+getUserBean().getId()+"&oldPass="+Uri.encode(oldPass)+"&type=1";
        // MyHandler treats what 1 as the server reply and what 0 as a connection failure.
        NetDaoOkHttp.getData(url,handler,1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirmpassword://确认原密码
                String oldPass=et_oldpass.getText().toString().trim();
                if(StringUtils.isEmpty(oldPass)){
                    Utils.showToast("请输入原密码");
                }else{
                    // Offline, only the network error toast shows, and no dialog or request is
                    // started.
                    if(TDevice.hasInternet()){
                        confirmPassWord(oldPass);
                    } else {
                        Utils.showToast(getResources().getString(R.string.error_view_network_error_click_to_refresh));
                    }
                }
                break;
            case R.id.iv_password_old_visibility://切换密码隐藏与显示
                // Changing the input type switches between masked and visible text and keeps what
                // was typed. The icon is then chosen by the current focus, matching what the focus
                // listener would pick.
                if(isVisible){//设为隐藏状态
                    isVisible=false;
                    et_oldpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if(et_oldpass.hasFocus()){
                        iv_password_visibility.setImageResource(R.drawable.ic_password_hide_focus_selector);
                    }else{
                        iv_password_visibility.setImageResource(R.drawable.ic_password_hide_unfocus_selector);
                    }
                }else{//设为显示状态
                    isVisible=true;
                    et_oldpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if(et_oldpass.hasFocus()){
                        iv_password_visibility.setImageResource(R.drawable.ic_password_show_focus_selector);
                    }else{
                        iv_password_visibility.setImageResource(R.drawable.ic_password_show_unfocus_selector);
                    }

                }

                break;
        }
    }
    //确认原密码结果
    private void setChangeResult(StringBean confirmInfo){
        // Any nonzero status counts as success, and the toast shows getData as the message. The
        // keyboard is hidden before the next screen opens, and the request code 1 ties its result
        // to onActivityResult.
        if(confirmInfo.getStatus()!=0){
            Utils.showToast(confirmInfo.getData());
            TDevice.hideSoftKeyboard(getCurrentFocus());
            Intent intent=new Intent(ConfirmPasswordActivity.this,ResetPasswordActivity.class);
            startActivityForResult(intent,1);
        }else {
            Utils.showToast(confirmInfo.getError());
        }
    }
    /**
     * Static, with a weak reference, so a pending reply does not keep a closed activity alive. If
     * the activity has been collected, the message is dropped, including the dialog dismissal.
     */
    private static class MyHandler extends Handler {
        WeakReference<ConfirmPasswordActivity> weakReference;
        public MyHandler(ConfirmPasswordActivity activity) {
            weakReference=new WeakReference<ConfirmPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfirmPasswordActivity confirmPasswordActivity =weakReference.get();
            if(confirmPasswordActivity !=null){
                // Dismissed before dispatch, so both the reply path and the failure path close the
                // progress dialog.
                DialogUtils.dismissDialog();
                switch (msg.what){
                    case 1:
                        confirmPasswordActivity.setChangeResult(JSON.parseObject(msg.obj.toString(),StringBean.class));
                        break;
                    case 0:
                        Utils.showToast("服务器连接失败");
                        break;
                }
            }

        }
    }
}
