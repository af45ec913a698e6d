/*
 * Runs the first step of password recovery: the user enters an email or phone number, requests a
 * verification code, then submits it. The send link sorts the account into email or phone, records
 * kindtype and calls the matching endpoint. A successful send disables the link and starts a
 * one-second Timer whose ticks reach MyHandler as what 11 and count 30 down to 0. The next button
 * is enabled only while both fields hold text. It checks the code and, on success, opens
 * ResetPasswordActivity with the account and kindtype. Replies and ticks all pass through
 * MyHandler on the main thread, and onDestroy cancels the timer.
 */
package com.renleria.vgmagazine.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	private Context context;
	private ImageView iv_forgetpass_account;// 账号图标
	private EditText et_forgetpass_account;// 账号
	private View view_forgetaccount_bottom;// 账号底部线
	private ImageView iv_forgetpasscerification_code;// 验证码图标
	private EditText et_forgetpasscerification_code;// 验证码
	private TextView tv_forgetpasssendcerification_code;// 发送验证码
	private View view_forgetpasscerificationcode_bottom;// 验证码底部线
	private Button btn_forgetpassnext;// 下一步
	/**
	 * 1 for a phone number and 2 for an email. It is set only when a code is requested, so it
	 * stays 0 until then and later keeps the last kind sent.
	 */
	private int kindtype;
	MyHandler handler;
	/**
	 * Seconds left before another code can be requested. Each tick lowers it by one, and it goes
	 * back to 30 on reaching 0.
	 */
	private int unCountTime = 30;// 倒计时
	/**
	 * Read again on every click, so setVerifyCode passes on the account exactly as it was when
	 * next was pressed.
	 */
	private String account;
	private Timer mTimer;
	/**
	 * tagaccount and tagcode record whether each field has text. Each watcher reads both flags, so
	 * an edit to either field updates the button.
	 */
	private boolean tagaccount;
	private boolean tagcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forgetpass);

		handler = new MyHandler(this);
		context = this;
		initUI();
	}

	// 初始化控件
	private void initUI() {
		initTitle(R.drawable.title_black_back_selector, "找回密码", true);
		iv_forgetpass_account = (ImageView) findViewById(R.id.iv_forgetpass_account);
		et_forgetpass_account = (EditText) findViewById(R.id.et_forgetpass_account);
		et_forgetpass_account.setOnFocusChangeListener(this);
		et_forgetpass_account.addTextChangedListener(new MyTextWathcerAccount());
		view_forgetaccount_bottom = findViewById(R.id.view_forgetaccount_bottom);

		iv_forgetpasscerification_code = (ImageView) findViewById(R.id.iv_forgetpasscerification_code);
		et_forgetpasscerification_code = (EditText) findViewById(R.id.et_forgetpasscerification_code);
		et_forgetpasscerification_code.setOnFocusChangeListener(this);
		et_forgetpasscerification_code.addTextChangedListener(new MyTextWathcerCode());
		tv_forgetpasssendcerification_code = (TextView) findViewById(R.id.tv_forgetpasssendcerification_code);
		tv_forgetpasssendcerification_code.setOnClickListener(this);
		view_forgetpasscerificationcode_bottom = findViewById(R.id.view_forgetpasscerificationcode_bottom);
		btn_forgetpassnext = (Button) findViewById(R.id.btn_forgetpassnext);
		btn_forgetpassnext.setOnClickListener(this);
		// Starts disabled; only the watchers enable it, once both fields are non-empty.
		btn_forgetpassnext.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		// Both fields are trimmed on any click, so input made only of spaces counts as empty.
		account = et_forgetpass_account.getText().toString().trim();
		String email_code = et_forgetpasscerification_code.getText().toString().trim();
		switch (view.getId()) {
		case R.id.btn_forgetpassnext:// 下一步
			if (StringUtils.isEmpty(account)) {
				Utils.showToast("请输入邮箱或手机");
			} else if (StringUtils.isEmpty(email_code)) {
				Utils.showToast("请输入验证码");
			} else {
				if (TDevice.hasInternet()) {
					// kindtype comes from the last code request, not from the text now in the
					// field.
					checkCode(account, email_code, kindtype);
				} else {
					Utils.showToast(getString(R.string.error_view_network_error_click_to_refresh));
				}

			}
			break;
		case R.id.tv_forgetpasssendcerification_code:// 发送验证码
			if (StringUtils.isEmpty(account)) {
				Utils.showToast("请输入邮箱或手机号");
			} else if (StringUtils.isEmail(account)) {
				kindtype = 2;
				if (TDevice.hasInternet()) {
					sendEmailCode(account, 1);
				} else {
					Utils.showToast(getResources().getString(R.string.error_view_network_error_click_to_refresh));
				}
			} else if (StringUtils.isMobileNO(account)) {
				kindtype = 1;
				if (TDevice.hasInternet()) {
					sendCode(account,2);
				} else {
					Utils.showToast(getResources().getString(R.string.error_view_network_error_click_to_refresh));
				}
			} else {
				Utils.showToast("您输入的邮箱或手机不合法!");
			}
			break;
		}

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.et_forgetpass_account:// 账号
			if (hasFocus) {
				iv_forgetpass_account.setImageResource(R.mipmap.iv_phonenumber_res);
				view_forgetaccount_bottom.setBackgroundColor(getResources().getColor(R.color.tv_black));
			} else {
				iv_forgetpass_account.setImageResource(R.mipmap.iv_phonenumber_nor);
				view_forgetaccount_bottom.setBackgroundColor(getResources().getColor(R.color.line_grey));
			}
			break;
		case R.id.et_forgetpasscerification_code:// 验证码
			if (hasFocus) {
				iv_forgetpasscerification_code.setImageResource(R.mipmap.iv_getverificationcode_res);
				view_forgetpasscerificationcode_bottom.setBackgroundColor(getResources().getColor(R.color.tv_black));
				tv_forgetpasssendcerification_code.setTextColor(getResources().getColor(R.color.orange));
			} else {
				iv_forgetpasscerification_code.setImageResource(R.mipmap.iv_getverificationcode_nor);
				view_forgetpasscerificationcode_bottom.setBackgroundColor(getResources().getColor(R.color.line_grey));
				tv_forgetpasssendcerification_code.setTextColor(getResources().getColor(R.color.tv_grey));
			}
			break;
		}
	}

	// 发送邮箱验证码
	private void sendEmailCode(String account, int type) {
		DialogUtils.showProgressDialog(context, "", "");
		// Uri.encode keeps characters such as + or & in the account from breaking the query.
		String url = API.SEND_EMAIL_CODE + "userName=" + Uri.encode(account) + "&type=" + type;
		NetDaoOkHttp.getData(url, handler, 1);
	}
	//发送手机验证码
	private void sendCode(String account,int type){
		DialogUtils.showProgressDialog(context, "", "");
		String url= API.SEND_PHONE_CODE+"phoneNum="+Uri.encode(account)+"&type="+type;
		NetDaoOkHttp.getData(url, handler, 1);
	}

	// 验证验证码
	private void checkCode(String account, String email_code, int type) {
		DialogUtils.showProgressDialog(context, "", "");
		String url = API.CHECK_CODE + "phoneNum=" + Uri.encode(account) + "&code=" + Uri.encode(email_code) + "&type=" + type;
		// Uses what 2 so MyHandler sends the reply to setVerifyCode, not setGetCodeResult. Both
		// kinds of account go under phoneNum, with kindtype as the type.
		NetDaoOkHttp.getData(url, handler, 2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no more ticks are posted after the screen closes.
		closeTimer();
	}

	private static class MyHandler extends Handler {
		WeakReference<ForgetPassActivity> weakReference;

		public MyHandler(ForgetPassActivity activity) {
			weakReference = new WeakReference<ForgetPassActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ForgetPassActivity forgetPassActivity = weakReference.get();
			if (forgetPassActivity != null) {
				// Ticks skip the dismissal, so a countdown still running while checkCode waits
				// does not close its progress dialog early.
				if (msg.what != 11) {
					DialogUtils.dismissDialog();
				}
				switch (msg.what) {
				case 1:
					forgetPassActivity.setGetCodeResult(JSON.parseObject(msg.obj.toString(), StringBean.class));
					break;
				case 2:
					forgetPassActivity.setVerifyCode(JSON.parseObject(msg.obj.toString(), StringBean.class));
					break;
				case 11:
					forgetPassActivity.setCountDown();
					break;
				case 0:
					Utils.showToast("服务器连接失败");
					break;
				}
			}

		}
	}

	// 关闭Timer
	private void closeTimer() {
		// The null check lets this run safely when no timer was started. Clearing the field lets
		// startTimerTask create a new Timer for the next send.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	// 开启Timer
	private void startTimerTask() {
		// java.util.Timer runs its task on its own thread, so the task only posts what 11 and
		// leaves view updates to the handler. The first tick comes after 1000 ms and then one
		// every 1000 ms.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what=11;
				handler.sendMessage(msg);
			}
		}, 1000, 1000);
	}

	// 获取验证码状态
	private void setGetCodeResult(StringBean codeInfo) {
		// A nonzero status means the code was sent. Disabling the link blocks a second request,
		// and so a second timer, while the countdown runs.
		if (codeInfo.getStatus() != 0) {
			Utils.showToast("发送成功");
			tv_forgetpasssendcerification_code.setEnabled(false);
			startTimerTask();
		} else {
			Utils.showToast(codeInfo.getError());
		}
	}

	// 验证验证码结果
	private void setVerifyCode(StringBean verifyInfo) {
		// On a nonzero status, the account and kindtype go to ResetPasswordActivity as extras. On
		// zero, only the error is shown.
		if (verifyInfo.getStatus() != 0) {
			Intent intent = new Intent(context, ResetPasswordActivity.class);
			intent.putExtra("account", account);
			intent.putExtra("kindtype", kindtype);
			startActivity(intent);
		} else {
			Utils.showToast(verifyInfo.getError());
		}

	}

	// 设置倒计时
	private void setCountDown() {
		// The first tick turns 30 into 29 and shows "29". The thirtieth tick reaches 0, which
		// cancels the timer, re-enables the link, restores its label and resets the count to 30
		// for the next send.
		unCountTime--;
		tv_forgetpasssendcerification_code.setText(unCountTime + "");
		if (unCountTime == 0) {
			closeTimer();
			tv_forgetpasssendcerification_code.setEnabled(true);
			tv_forgetpasssendcerification_code.setText("获取验证码");
			unCountTime = 30;
		}
	}

	private class MyTextWathcerCode implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() > 0) {
				tagcode=true;
			} else {
				tagcode=false;
			}
			// The same check as in the account watcher: the button is active only when both flags
			// are true.
			if(tagaccount&&tagcode){
				btn_forgetpassnext.setEnabled(true);
				btn_forgetpassnext.setBackgroundResource(R.drawable.btn_login_selector);
			}else {
				btn_forgetpassnext.setEnabled(false);
				btn_forgetpassnext.setBackgroundResource(R.drawable.draw_login_btn_unable);
			}
		}
	}

	private class MyTextWathcerAccount implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.toString().length()>0){
				tagaccount=true;
			}else {
				tagaccount=false;
			}
			// Mirrors the code watcher, so clearing either field disables the button again.
			if(tagaccount&&tagcode){
				btn_forgetpassnext.setEnabled(true);
				btn_forgetpassnext.setBackgroundResource(R.drawable.btn_login_selector);
			}else {
				btn_forgetpassnext.setEnabled(false);
				btn_forgetpassnext.setBackgroundResource(R.drawable.draw_login_btn_unable);
			}
		}

	}


}
