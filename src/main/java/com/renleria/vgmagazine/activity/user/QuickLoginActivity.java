/*
 * Reads a saved account from another app's content provider, shows its nickname and avatar, and
 * logs in with it when the button is tapped. query() must run before findUI(), because findUI()
 * reads the nickname and pic fields that query() fills. The button sends either an
 * account/password request or a third-party id/type request through NetDaoOkHttp. Both requests
 * report back to MyHandler, which passes the server reply to setLoginResult() to store the user
 * and tokens and close the screen.
 */
package com.renleria.vgmagazine.activity.user;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.LoginBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.ImageLoaderManager;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

/**
 * 一键登录界面
 */
public class QuickLoginActivity extends BaseActivity
{
	private CircleImageView iv_quicklogin_head;
	private TextView tv_quicklogin_name;
	private TextView tv_quicklogin_prompt;
	private Button btn_quicklogin;
	MyHandler handler;
	String userName;
	String passWord;
	String tid;
	String nickname;
	String pic;
	int ttype;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_quicklogin);
		// The handler is created first so it exists before any request can post to it.
		handler = new MyHandler(this);
		query();
		findUI();
	}

	private void findUI()
	{
		initTitle(R.drawable.title_black_back_selector, "登录", true);
		iv_quicklogin_head = (CircleImageView) findViewById(R.id.iv_quicklogin_head);
		tv_quicklogin_name = (TextView) findViewById(R.id.tv_quicklogin_name);
		tv_quicklogin_prompt = (TextView) findViewById(R.id.tv_quicklogin_prompt);
		btn_quicklogin = (Button) findViewById(R.id.btn_quicklogin);
		btn_quicklogin.setOnClickListener(this);
		tv_quicklogin_prompt.setText(Html.fromHtml("我们检测到你的游戏时光账号，<br>是否实用此账号登录？"));
		tv_quicklogin_name.setText(nickname);
		ImageLoaderManager.loadImage(this, pic,
				iv_quicklogin_head, ImageLoaderManager.BITMAP_TYPE_USERHEAD);
	}

	/**
	 * 查询一键登录的账号密码
	 * @return 是否查询到账号
	 */
	private boolean query()
	{
		boolean found = false;
		// Each row overwrites the same fields, so when the provider returns several rows the last
		// one wins.
		Uri uri = Uri.parse("content://com.konka.provider.Employees/employee");
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
			{
				for (int i = 0; i < cursor.getCount(); i++)
				{
					userName = cursor.getString(cursor
							.getColumnIndex("UserName"));
					passWord = cursor.getString(cursor
							.getColumnIndex("PassWord"));
					tid = cursor.getString(cursor.getColumnIndex("Tid"));
					nickname = cursor.getString(cursor.getColumnIndex("Nickname"));
					ttype = cursor.getInt(cursor.getColumnIndex("Ttype"));
					// The stored password is decrypted here and encrypted again in login() before
					// it is sent.
					passWord = AESOperator.getInstance().decrypt(passWord);
					try
					{
						// Older providers may lack the pic column; getColumnIndex then returns -1,
						// and pic stays null.
						if (cursor.getColumnIndex("pic") != -1)
						{
							pic = cursor.getString(cursor.getColumnIndex("pic"));
						}
					} catch (Exception e)
					{
						Log.e(pic, "checkColumnExists1..." + e.getMessage());
					}
					// found becomes true as soon as one row is read, and stays false for a null or
					// empty cursor.
					cursor.moveToNext();
					found = true;
				}
			}
		}
		// The cursor is closed whether or not it held rows.
		if (null != cursor && !cursor.isClosed())
		{
			cursor.close();
		}
		return found;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_quicklogin:
			// Account and password take priority. The third-party path is used only when tid is
			// non-empty and ttype is nonzero; otherwise the user is told to sign in to the other
			// app again.
			if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(passWord))
			{
				login(userName, passWord);
			}
			else if (!StringUtils.isEmpty(tid) && 0 != ttype)
			{
				thirdLogin(tid, ttype,nickname);
			}
			else
			{
				Utils.showToast("请重新登录一次游戏时光，以解锁一键登录");
			}
			break;
		default:
			break;
		}

	}
	/**
	 * 第三方登录
	 * 
	 * @param tid
	 * @param ttype
	 * @param nickname
	 */
	private void thirdLogin(String tid, int ttype,String nickname)
	{
		DialogUtils.showProgressDialog(this, "", "");
		Map<String, String> params = new TreeMap<>();
		params.put("tId", tid);
		// ttype is sent as its decimal string; for example, 3 becomes "3".
		params.put("tType", ttype + "");
		params.put("nickname", nickname);
		// This request uses message code 1, like login(), so MyHandler sends both replies through
		// the same setLoginResult() path.
		NetDaoOkHttp.post(API.THIRDLOGIN, params,
				handler, 1, false, false);
	}

	/**
	 * 登录接口
	 * 
	 * @param username
	 * @param passw 
	 * 
	 */
	private void login(String username, String passw)
	{ 
		DialogUtils.showProgressDialog(this, "", "");
		Map<String, String> params = new TreeMap<>();
		params.put("account", username);
		// The server expects the encrypted form of the plain password that query() decrypted.
		params.put("password", AESOperator.getInstance().encrypt(passw));
		NetDaoOkHttp.post(API.LOGIN, params, handler, 1,
				false, false);
	}

	/**
	 * 处理登录结果
	 * @param baseBean
	 */
	private void setLoginResult(BaseBean baseBean)
	{
		// Status 0 means success. The user is saved, and both tokens are stored encrypted under
		// KEY_ACCESS and KEY_REFRESH. A login broadcast is sent, and result code 2 tells the
		// caller. The screen finishes on failure too, after showing the server's error text.
		if (baseBean.getStatus() == 0)
		{
			LoginBean loginBean = JSON.parseObject(baseBean.getData()
					.toString(), LoginBean.class);
			Utils.saveProduct(loginBean.getUser());
			setUserBean(loginBean.getUser());
			BaseApplication.set("KEY_ACCESS",
					AESOperator.getInstance().encrypt(loginBean.getAccessToken()));
			BaseApplication.set("KEY_REFRESH",
					AESOperator.getInstance().encrypt(loginBean.getRefreshToken()));
			// 在登录成功以后发送广播
			Utils.sendBoradcastLogin(this);
			setResult(2);
		}
		else
		{
			Utils.showToast(baseBean.getError());
		}
		finish();
	}

	private static class MyHandler extends Handler
	{
		/**
		 * The weak reference lets the activity be freed while a request is pending; if it is gone,
		 * the message is dropped.
		 */
		WeakReference<QuickLoginActivity> weakReference;

		public MyHandler(QuickLoginActivity activity)
		{
			weakReference = new WeakReference<QuickLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			QuickLoginActivity activity = weakReference.get();
			if (null != activity)
			{
				// Both progress dialogs are dismissed before any message code is handled, so the
				// spinner also closes on a connection failure.
				DialogUtils.dismissDialog();
				if (null != activity.myDialog)
				{
					activity.myDialog.dismiss();
				}
				switch (msg.what)
				{
				case 0:
					Utils.showToast("服务器连接失败");
					break;
				case 1:
					activity.setLoginResult(JSON.parseObject(msg.obj.toString(),
							BaseBean.class));
					break;
				default:
					break;
				}
			}
		}
	}
}
