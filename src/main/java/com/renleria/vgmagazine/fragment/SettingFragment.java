/*
 * Renders the account and settings screen, switching between a logged-in view (avatar, name, coin
 * balance, reset-password and logout rows) and a login prompt, and sends row taps to other screens
 * or toggles. Requests are posted with the fragment's handler and a what-code: 2 for the user
 * record and 1 for the avatar upload. MyHandler receives the reply, clears all progress UI and
 * passes the parsed body to setGetUserInfoResult or setUpLoadAvatarResult. onStart registers a
 * receiver for the login broadcast and onStop unregisters it, so the header is redrawn when
 * another screen signals a login. onResume fetches the user record again each time the screen
 * returns.
 */
package com.renleria.vgmagazine.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.ChargeActivity;
import com.renleria.vgmagazine.activity.ContactActivity;
import com.renleria.vgmagazine.activity.FeedBackActivity;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.settings.AboutActivity;
import com.renleria.vgmagazine.activity.user.ConfirmPasswordActivity;
import com.renleria.vgmagazine.activity.user.LoginActivity;
import com.renleria.vgmagazine.activity.user.MyCouponActivity;
import com.renleria.vgmagazine.activity.user.MyExchangeHistoryActivity;
import com.renleria.vgmagazine.activity.user.MySubscribeHistoryActivity;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.base.BaseFragment;
import com.renleria.vgmagazine.bean.StringBean;
import com.renleria.vgmagazine.bean.UserBean;
import com.renleria.vgmagazine.bean.UserDetailBean_V2;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.interf.OnTabReselectListener;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.AndroidUtil;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.GlideEngine;
import com.renleria.vgmagazine.utils.ImageLoaderManager;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.CircleImageView;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as the click handler for every row, the pull-to-refresh listener and the tab-reselect
 * callback, so all user actions arrive through the methods below.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnTabReselectListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollView sv_setting;
    private TextView tv_login;
    private TextView tv_download;
    private TextView tv_version;
    private ImageView iv_pushmsg;
    private ImageView iv_settings_debug;
    private TextView tv_coin, tv_username;
    private CircleImageView iv_user_head;
    private RelativeLayout rl_resetPass;
    private LinearLayout ll_user_logined_container;
    /**
     * A new instance is made in each onStart, so each start/stop pair registers and then
     * unregisters the same object.
     */
    private LoginReceiver loginReceiver;
    private MaterialDialog md;
    private RelativeLayout rl_mysubscribe;
    private RelativeLayout rl_logout;

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the header before registering, because the login state may have changed while
        // the fragment was stopped and the receiver only sees broadcasts sent from now on.
        showIfUserLogined(getUserBean() != null);
        loginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOGIN");
        // Registration is skipped when the fragment is detached. A failure is logged, not thrown,
        // so onStart always completes.
        if (isAdded()) {
            try {
                context.registerReceiver(loginReceiver, filter);
            } catch (Exception e) {
                Logs.loge("registerReceiver", "e=" + e.getMessage());
            }
        }
    }

    /**
     * Requires the host to be MainActivity; the cast throws for any other host.
     */
    @Override
    protected void initLoad() {
        ((MainActivity) context).setTitleVisibility(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the login, recharge or avatar screens refreshes
        // the name, coins and avatar.
        getUserInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            Logs.loge("SettingFragment", "onStop");
            // Android throws IllegalArgumentException when asked to unregister a receiver that was
            // never registered, for example when isAdded was false in onStart. The catch logs that
            // and swallows it.
            context.unregisterReceiver(loginReceiver);
        } catch (Exception e) {
            Logs.loge("onDestroy", "e=" + e.getMessage());
        }
    }

    @Override
    protected void initView(View view) {
        // The handler is the callback target of every request in this class, so it must be set
        // before getUserInfo or updateAvatar posts anything.
        handler = new MyHandler(this);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        setSwipeRefreshLayoutStyle(swipeRefreshLayout);
        sv_setting = view.findViewById(R.id.sv_setting);
        tv_login = view.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        view.findViewById(R.id.rl_mycoupon).setOnClickListener(this);
        view.findViewById(R.id.rl_myexchange).setOnClickListener(this);
        rl_resetPass = view.findViewById(R.id.rl_resetpass);
        rl_resetPass.setOnClickListener(this);
        view.findViewById(R.id.rl_mysubscribe).setOnClickListener(this);
        view.findViewById(R.id.rl_downloadpath).setOnClickListener(this);
        tv_download = view.findViewById(R.id.tv_downloadpath);
        view.findViewById(R.id.rl_fq).setOnClickListener(this);
        view.findViewById(R.id.rl_feedback).setOnClickListener(this);
        view.findViewById(R.id.rl_rating).setOnClickListener(this);
        view.findViewById(R.id.rl_privacy).setOnClickListener(this);
        view.findViewById(R.id.rl_about).setOnClickListener(this);
        view.findViewById(R.id.rl_version).setOnClickListener(this);
        rl_logout = view.findViewById(R.id.rl_logout);
        rl_logout.setOnClickListener(this);
        iv_user_head = view.findViewById(R.id.iv_user_head);
        iv_user_head.setOnClickListener(this);
        ll_user_logined_container = view.findViewById(R.id.ll_user_logined_container);
        tv_coin = view.findViewById(R.id.tv_setting_coin);
        tv_coin.setOnClickListener(this);
        tv_username = view.findViewById(R.id.tv_username);
        view.findViewById(R.id.tv_setting_recharge).setOnClickListener(this);
        tv_version = view.findViewById(R.id.tv_version);
        iv_pushmsg = view.findViewById(R.id.iv_settings_push);
        iv_pushmsg.setOnClickListener(this);
        // The push flag defaults to on when no value has been stored yet.
        if (BaseApplication.get("KEY_PUSH_ENABLE", true)) {
            iv_pushmsg.setBackgroundResource(R.mipmap.icon_switch_on);
        } else {
            iv_pushmsg.setBackgroundResource(R.mipmap.icon_switch_off);
        }
        // Sets the initial header state from whether a user record is currently held.
        if (getUserBean() != null) {
            showIfUserLogined(true);
        } else {
            showIfUserLogined(false);
        }
        iv_settings_debug = view.findViewById(R.id.iv_settings_debug);
        iv_settings_debug.setOnClickListener(this);
        if (BaseApplication.get(AppConfig.KEY_IS_DEBUG_MODE, false)) {
            iv_settings_debug.setBackgroundResource(R.mipmap.icon_switch_off);
        } else {
            iv_settings_debug.setBackgroundResource(R.mipmap.icon_switch_on);
        }
        view.findViewById(R.id.rl_contact_us).setOnClickListener(this);
        view.findViewById(R.id.rl_mysubscribe).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_settings_debug:
                // Flips the stored debug flag, then forces a full logout: downloads are paused,
                // the session is cleared and the header is reset to the logged-out look.
                if (BaseApplication.get(AppConfig.KEY_IS_DEBUG_MODE, false)) {
                    BaseApplication.set(AppConfig.KEY_IS_DEBUG_MODE, false);
                    iv_settings_debug.setBackgroundResource(R.mipmap.icon_switch_on);
                } else {
                    BaseApplication.set(AppConfig.KEY_IS_DEBUG_MODE, true);
                    iv_settings_debug.setBackgroundResource(R.mipmap.icon_switch_off);
                }
                //注销登录
                FileDownloader.getImpl().pauseAll();
                logout();
                showIfUserLogined(false);
                iv_user_head.setImageResource(R.mipmap.placehoder_user);
                break;
            case R.id.iv_settings_push:
                //消息推送开关
                if (BaseApplication.get("KEY_PUSH_ENABLE", true)) {
                    showDialog(context, null
                            , "关闭后,您将无法获得最新的重要资讯通知哦!"
                            , "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    iv_pushmsg.setBackgroundResource(R.mipmap.icon_switch_off);
                                    BaseApplication.set("KEY_PUSH_ENABLE", false);
                                    myDialog.dismiss();
                                }
                            });
                } else {
                    iv_pushmsg.setBackgroundResource(R.mipmap.icon_switch_on);
                    BaseApplication.set("KEY_PUSH_ENABLE", true);
                }
                break;
            case R.id.iv_user_head://点击修改头像
                // Logged-in users pick one image from the gallery or the camera, cropped to a 1:1
                // square. The result comes back to onActivityResult with request code 1000. Users
                // who are not logged in are sent to login.
                if (getUserBean() != null) {
                    // 进入相册
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .setPictureStyle(Utils.getPictureStyle(context))
                            .setPictureCropStyle(Utils.getCropPictureStyle(context))
                            .imageSpanCount(4)
                            .selectionMode(1)
                            .previewImage(true)
                            .isCamera(true)
                            .isZoomAnim(true)
                            .enableCrop(true)
                            .withAspectRatio(1, 1)
                            .compress(false)
                            .isGif(true)
                            .circleDimmedLayer(false)
                            .showCropFrame(true)
                            .showCropGrid(false)
                            .minimumCompressSize(100)
                            .forResult(1000);
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.rl_contact_us:
                startActivity(new Intent(context, ContactActivity.class));
                break;
            case R.id.rl_logout://退出
                // Logging out needs confirmation. Downloads are paused before the session is
                // cleared, and the header and avatar are then reset.
                showDialog(context, "提示", "确定退出吗？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileDownloader.getImpl().pauseAll();
                        myDialog.dismiss();
                        logout();
                        showIfUserLogined(false);
                        iv_user_head.setImageResource(R.mipmap.placehoder_user);
                        Utils.showToast("注销成功");
                    }
                });
                break;
            case R.id.rl_mycoupon:
                startActivity(new Intent(context, MyCouponActivity.class));
                break;
            case R.id.rl_myexchange:
                startActivity(new Intent(context, MyExchangeHistoryActivity.class));
                break;
            case R.id.rl_mysubscribe:
                startActivity(new Intent(context, MySubscribeHistoryActivity.class));
                break;
            case R.id.rl_feedback://反馈
                startActivity(new Intent(context, FeedBackActivity.class));
                break;
            case R.id.rl_rating:
                TDevice.openAppInMarket(context);
                break;
            case R.id.rl_fq:
                Utils.showWebviewActivity(context, "http://app.magazine.example/game_magazine/api/game/faq/faqForAndroid.jhtml", "常见问题与更新日志");
                break;
            case R.id.rl_resetpass://重置密码
                startActivity(new Intent(context, ConfirmPasswordActivity.class));
                break;
            case R.id.rl_about:
                Intent intent = new Intent();
                intent.setClass(context, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_setting_coin:
            case R.id.tv_setting_recharge:
                startActivity(new Intent(context, ChargeActivity.class));
                break;
            case R.id.rl_version:
                ((BaseActivity) context).updateVersion(AndroidUtil.getAppVersionName(context), false);
                break;
            case R.id.rl_privacy:
                Utils.showWebviewActivity(context, AppConfig.PRIVACY_URL, null);
                break;
            case R.id.tv_login:
                startActivity(new Intent(context, LoginActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.loge("onActivityResult", "requestCode=" + requestCode + " resultCode=" + resultCode);
        // 1000 is the request code given to forResult in onClick.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Utils.showToast("取消修改头像");
            } else if (resultCode == Activity.RESULT_OK) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Anything other than exactly one selected item returns without uploading.
                if (selectList == null || selectList.size() != 1) {
                    return;
                }
                LocalMedia localMedia = selectList.get(0);
                // Because enableCrop is on, the cropped file's path is uploaded rather than the
                // original image.
                String path = localMedia.getCutPath();
                Logs.loge("onActivityResult", "path=" + path);
                updateAvatar(new File(path));
            }
        }
    }

    /**
     * Builds the upload URL by appending the userId query value to API.UPDATE_AVATAR; the reply
     * arrives in MyHandler as what 1. If no user is held, getUserBean() is null and the resulting
     * exception is caught here, which closes the progress dialog that was just opened.
     */
    private void updateAvatar(File file) {
        try {
            DialogUtils.showProgressDialog(context, "", "");
            String url = API.UPDATE_AVATAR + "userId=" + getUserBean().getId();
            NetDaoOkHttp.postAvatarData(url, file, handler, 1);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.dismissDialog();
        }
    }

    /**
     * Has three outcomes. Online with a user, it shows the refresh spinner and posts the request,
     * and the reply arrives as what 2. Online without a user, it only clears the spinner and the
     * dialog. Offline, it also shows a network-error toast.
     */
    private void getUserInfo() {
        if (TDevice.hasInternet()) {
            if (getUserBean() != null) {
                swipeRefreshLayout.setRefreshing(true);
                Map<String, String> map = new TreeMap<>();
                // The user id is encrypted with the AES helper before it is sent. The TreeMap
                // keeps the parameters in sorted key order.
                map.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
                NetDaoOkHttp.post(API.USER_INFO, map, handler, 2, true, false);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                DialogUtils.dismissDialog();
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            DialogUtils.dismissDialog();
            Utils.showToast(getResources().getString(R.string.error_view_network_error_click_to_refresh));
        }

    }

    /**
     * Static, and holds the fragment only weakly, so queued replies do not keep a destroyed
     * fragment alive. Once the fragment has been collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        //对Fragment弱引用
        WeakReference<SettingFragment> weakReference;

        MyHandler(SettingFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingFragment fragment = weakReference.get();//获取弱引用，避免MemoryLeakage造成内存耗尽
            if (fragment != null) {//null check
                // Every reply, whatever its code, first closes the progress dialog, the refresh
                // spinner and any open confirmation dialog.
                DialogUtils.dismissDialog();
                fragment.swipeRefreshLayout.setRefreshing(false);
                if (fragment.myDialog != null) {
                    fragment.myDialog.dismiss();
                }
                switch (msg.what) {
                    // These three session-error codes send the fragment to tokenErrorAction, which
                    // logs out and opens login.
                    case 1000101:
                    case 1000102:
                    case 1000103:
                        Logs.loge("handler", "get userinfo=" + msg.what);
                        fragment.tokenErrorAction(msg.what);
                        break;
                    // Code 0 is reported as a failed server connection. The body is only logged.
                    case 0:
                        Logs.loge("handler", "0 get userinfo=" + msg.obj);
                        Utils.showToast("服务器连接失败");
                        break;
                    case 1:
                        Logs.loge("handler", "upload avater=" + msg.obj);
                        fragment.setUpLoadAvatarResult(JSON.parseObject(msg.obj.toString(), StringBean.class));
                        break;
                    case 2:
                        Logs.loge("handler", "get userinfo=" + msg.obj);
                        fragment.setGetUserInfoResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                        break;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // onRefresh and onTabReselect both reach the request through here. The isAdded check keeps
        // getResources from running on a detached fragment.
        if (TDevice.hasInternet()) {
            getUserInfo();
        } else {
            if (isAdded()) {
                swipeRefreshLayout.setRefreshing(false);
                Utils.showToast(context.getResources().getString(R.string.no_network));
            }
        }
    }

    @Override
    public void onTabReselect() {
        if (null != sv_setting) {
            // Posted, so the scroll to the top runs after any pending layout pass; the refresh
            // below starts at once.
            sv_setting.post(new Runnable() {
                @Override
                public void run() {
                    sv_setting.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
        onRefresh();
    }

    /**
     * An inner, non-static class, so it reads the fragment's current user record and redraws the
     * header whenever the login broadcast arrives.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            showIfUserLogined(getUserBean() != null);
        }
    }

    private void showIfUserLogined(boolean logined) {
        // The version line is written in both states as the version name followed by the version
        // code in parentheses.
        tv_version.setText(AndroidUtil.getAppVersionName(context) + "(" + AndroidUtil.getAppVersionCode(context) + ")");
        if (logined) {
            // Reads the name, avatar, gold and getIsPerfect from the held user record; callers
            // pass true only when getUserBean() is not null.
            ImageLoaderManager.loadImage(context, Utils.getAvatarUrl(getUserBean().getAvatarUrl()), iv_user_head, ImageLoaderManager.BITMAP_TYPE_USERHEAD);
            tv_login.setVisibility(View.GONE);
            tv_username.setVisibility(View.VISIBLE);
            tv_username.setText(getUserBean().getName());
            ll_user_logined_container.setVisibility(View.VISIBLE);
            // The stored gold value is divided by 100 before display; for example, 500 shows as 5
            // when the value is an integer.
            tv_coin.setText("我的金币：" + String.valueOf(getUserBean().getGold() / 100));
            Logs.loge("getIsPerfect", "" + getUserBean().getIsPerfect());
            // The reset-password row is shown only when the record's getIsPerfect flag is set; in
            // the logged-out branch it is always hidden.
            if (getUserBean().getIsPerfect()) {
                rl_resetPass.setVisibility(View.VISIBLE);
            } else {
                rl_resetPass.setVisibility(View.GONE);
            }
            rl_logout.setVisibility(View.VISIBLE);
        } else {
            iv_user_head.setImageResource(R.mipmap.placehoder_user);
            tv_login.setVisibility(View.VISIBLE);
            tv_username.setVisibility(View.GONE);
            ll_user_logined_container.setVisibility(View.GONE);
            rl_logout.setVisibility(View.GONE);
            rl_resetPass.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the fresh record through Utils.saveProduct and holds it in memory. Only the avatar and
     * the coin text are redrawn here; the name and row visibility stay as showIfUserLogined last
     * set them.
     */
    private void updateUserInfo(UserDetailBean_V2 userBean) {
        Utils.saveProduct(userBean);
        setUserBean(userBean);
        Logs.loge("updateUserInfo", "1=" + getUserBean().getIsPerfect());
        ImageLoaderManager.loadImage(context, Utils.getAvatarUrl(userBean.getAvatarUrl()), iv_user_head, ImageLoaderManager.BITMAP_TYPE_USERHEAD);
        tv_coin.setText("我的金币：" + userBean.getGold() / 100);
    }

    /**
     * Each known code shows its own message, but every code, including unknown ones, ends in
     * logout, a logged-out header and the login screen.
     */
    @Override
    public void tokenErrorAction(int msgCode) {
        switch (msgCode) {
            case 1000101://登录信息过期
                Utils.showToast("登录信息过期，请重新登录");
                break;
            case 1000102://登录token失效
                Utils.showToast("登录token失效，请重新登录");
                break;
            case 1000103://最多只能登录5台设备
                Utils.showToast("最多只能登录5台设备，请重新登录");
                break;
        }
        logout();
        showIfUserLogined(false);
        startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * The upload reply treats status 1 as success and shows the server's data text. It then
     * fetches the user record again to pick up the new avatar URL.
     */
    private void setUpLoadAvatarResult(StringBean bean) {
        if (bean.getStatus() == 1) {
            Utils.showToast(bean.getData());
            getUserInfo();
        } else {
            Utils.showToast(bean.getError());
        }
    }

    /**
     * The user-info reply treats status 0 as success, unlike the upload reply. Its data field is
     * parsed again as a UserBean, and getUser() holds the detail record that gets stored.
     */
    private void setGetUserInfoResult(BaseBean bean) {
        if (bean.getStatus() == 0) {
            UserBean userBean = JSON.parseObject(bean.getData().toString(), UserBean.class);
            updateUserInfo(userBean.getUser());
        } else {
            Utils.showToast(bean.getError());
        }
    }
}
