/*
 * Each screen calls onCreate first, which sets context and registers the screen with TasksManager;
 * the other helpers rely on that. The version check is a chain: updateVersion posts the request
 * with a VersionHandler, whose handleMessage passes the reply text to setVersionResult. That
 * method compares names with isNewer and offers the update in the common dialog. If the user
 * accepts, downloadApk fetches the package with FileDownloader while NotificationHelper shows the
 * progress.
 */
package com.renleria.vgmagazine.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.user.LoginActivity;
import com.renleria.vgmagazine.bean.UserDetailBean_V2;
import com.renleria.vgmagazine.download.TasksManager;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.NotificationHelper;
import com.renleria.vgmagazine.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.TreeMap;

/**
 * Base of the app's screens: the shared title bar, the current user, the common dialog, token
 * error handling and the version check. Registers itself with TasksManager so the download
 * service's connection is reported through postNotifyDataChanged.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate, so it is null in any code that runs before super.onCreate.
     */
    protected Context context;
    /**
     * Holds only the latest dialog from showDialog; each call replaces it. The update dialog's
     * confirm button dismisses the dialog through this field.
     */
    protected Dialog myDialog;
    protected RelativeLayout rl_empty;
    /**
     * Assigned only in initTitle, so it stays null on screens that never call it.
     */
    protected TextView tv_layoutright;

    /**
     * Replaced on every updateVersion call; it holds the handler of the latest check.
     */
    private VersionHandler versionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // TasksManager gets a weak reference, which by itself does not keep a finished screen from
        // being collected.
        TasksManager.getImpl().onCreate(new WeakReference<BaseActivity>(this));
    }

    /**
     * Fills the included view_title: the left icon closes the screen. flag marks the light title
     * bar (white with dark text) of the login screens and the book detail.
     */
    protected void initTitle(int leftIconRes, String title, boolean flag) {
        // These views are looked up in the content view, so setContentView with a layout that
        // includes view_title must run first. Otherwise iv_back is null and setImageResource
        // throws.
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_layoutright = (TextView) findViewById(R.id.tv_layoutright);
        iv_back.setImageResource(leftIconRes);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText(title);
        // With flag false the colors from the layout are left as they are.
        if (flag) {
            rl_title.setBackgroundColor(getResources().getColor(R.color.white));
            tv_title.setTextColor(getResources().getColor(R.color.tv_black));
        }
    }

    public UserDetailBean_V2 getUserBean() {
        // The user lives in BaseApplication, so every screen and fragment reads and writes the
        // same object.
        return BaseApplication.getInstance().getUser_2();
    }

    protected void setUserBean(UserDetailBean_V2 userBean) {
        BaseApplication.getInstance().setUser(userBean);
    }

    /**
     * Like BaseFragment.showDialog, with a cancel listener too (null just closes the dialog).
     */
    public void showDialog(Activity activity, String titleStr, String contentStr, String sureStr, String cancelStr,
                           View.OnClickListener onSure, View.OnClickListener onCancel) {
        myDialog = BaseFragment.showCommonDialog(activity, titleStr, contentStr, sureStr, cancelStr, onSure, onCancel);
    }

    /**
     * As BaseFragment.tokenErrorAction: always logs out; the three token codes also tell why and
     * open the login.
     */
    public void tokenErrorAction(Activity activity, int code) {
        BaseApplication.clearUserinf();
        setUserBean(null);
        String msg = null;
        switch (code) {
            case 1000101:
                msg = "登录信息过期，请重新登录";
                break;
            case 1000102:
                msg = "登录token失效，请重新登录";
                break;
            case 1000103:
                msg = "最多只能登录5台设备，请重新登录";
                break;
        }
        // An unknown code leaves msg null: the user is still logged out, but stays on this screen
        // with no message.
        if (msg != null) {
            Utils.showToast(msg);
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * Called by TasksManager when the download service connects or disconnects.
     */
    public void postNotifyDataChanged() {
    }

    /**
     * Asks the server for the latest version. A newer one is offered in a dialog and downloaded to
     * Utils.getApkDir with a progress notification that ends in the install. flag true is a quiet
     * check: it says nothing when there is no newer version.
     */
    public void updateVersion(String currentVersionName, boolean flag) {
        versionHandler = new VersionHandler(this, currentVersionName, flag);
        // The request sends no parameters. handleMessage treats what 1 as the reply text and what
        // 0 as a failed connection.
        NetDaoOkHttp.post(API.UPDATE_VERSION, new TreeMap<String, String>(), versionHandler, 1, false, false);
    }

    /**
     * Compares dotted version names part by part ("1.10" is newer than "1.9").
     */
    private static boolean isNewer(String remote, String current) {
        // A null current name counts as "0". split takes a regex, hence "\\."; a bare "." would
        // match every character. Trace for "1.10" against "1.9": part 0 gives 1 == 1, part 1 gives
        // 10 > 9, so true.
        String[] r = remote.split("\\."), c = (current == null ? "0" : current).split("\\.");
        for (int i = 0; i < Math.max(r.length, c.length); i++) {
            // A missing part counts as 0, so "1.2" against "1.2.0" is equal and gives false, as
            // does any equal pair.
            int a = i < r.length ? parseInt(r[i]) : 0, b = i < c.length ? parseInt(c[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int parseInt(String s) {
        // Surrounding spaces are trimmed, so "2 " gives 2. A part that is not a number, such as
        // "3-beta", counts as 0.
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setVersionResult(String json, String currentVersionName, boolean flag) {
        // Any nonzero status or missing data ends the check; the server's error is shown only on a
        // check that is not quiet.
        BaseBean baseBean = JSON.parseObject(json, BaseBean.class);
        if (baseBean.getStatus() != 0 || baseBean.getData() == null) {
            if (!flag) {
                Utils.showToast(baseBean.getError());
            }
            return;
        }
        JSONObject version = JSON.parseObject(baseBean.getData().toString());
        final String versionName = version.getString("versionName");
        final String downloadUrl = version.getString("downloadUrl");
        // The caller's null check keeps a null name away from isNewer, whose split would throw on
        // it.
        if (versionName != null && isNewer(versionName, currentVersionName)) {
            showDialog(this, "发现新版本 " + versionName, version.getString("description"), "立即更新", "以后再说",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // myDialog is the dialog opened by the showDialog call just above, so
                            // this closes the update offer before the download starts.
                            myDialog.dismiss();
                            downloadApk(downloadUrl, versionName);
                        }
                    }, null);
        } else if (!flag) {
            Utils.showToast("当前已是最新版本");
        }
    }

    private void downloadApk(String url, String versionName) {
        final NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        // The file name comes from the version name, so "1.10" is saved as ucg-1.10.apk in the
        // app's APK directory. A second download of the same version uses the same path.
        String path = Utils.getApkDir(this) + File.separator + "ucg-" + versionName + ".apk";
        notificationHelper.createNotification();
        FileDownloader.getImpl().create(url).setPath(path).setListener(new FileDownloadSampleListener() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The guard skips a total of zero or less, which avoids a division by zero when
                // the size is unknown. The product is computed in long: 30,000,000 bytes times 100
                // is 3,000,000,000, above the int maximum. Trace: 5,000,000 of 20,000,000 gives
                // 25.
                if (totalBytes > 0) {
                    notificationHelper.progressUpdate((int) (soFarBytes * 100L / totalBytes));
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The path of the saved file goes to the notification, which ends in the install.
                notificationHelper.completed(task.getPath());
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Logs.loge("updateVersion", "download error " + e);
                // On failure the progress notification is removed, so no bar is left stuck.
                notificationHelper.cancel();
                Utils.showToast("下载失败");
            }
        }).start();
    }

    /**
     * This class is static and holds the screen only weakly, so a pending reply does not keep a
     * closed screen alive. A reply that arrives after the screen is collected is dropped.
     */
    private static class VersionHandler extends Handler {
        private final WeakReference<BaseActivity> weakReference;
        private final String currentVersionName;
        private final boolean flag;

        VersionHandler(BaseActivity activity, String currentVersionName, boolean flag) {
            weakReference = new WeakReference<>(activity);
            this.currentVersionName = currentVersionName;
            this.flag = flag;
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            // Codes other than 0 and 1 are ignored.
            switch (msg.what) {
                case 0:
                    if (!flag) {
                        Utils.showToast("服务器连接失败");
                    }
                    break;
                case 1:
                    activity.setVersionResult(msg.obj.toString(), currentVersionName, flag);
                    break;
            }
        }
    }
}
