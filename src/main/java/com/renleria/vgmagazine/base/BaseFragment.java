/*
 * Abstract fragment base that inflates getLayoutId's layout, passes it to initView, and runs
 * initLoad once per created view, on the first onResume after the view is made. It also holds
 * shared helpers: a two-button dialog, access to the logged-in user kept in BaseApplication,
 * logout and token-error handling that sends the user to LoginActivity, and opening a downloaded
 * task in MuPDFActivity. A download passes a storage-permission check, a network check and a Wi-Fi
 * confirmation before startDownload builds a FileDownloader task tagged with the model's fields,
 * registers it with TasksManager and adds its URL to a per-user queue kept in preferences.
 */
package com.renleria.vgmagazine.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.pdf.MuPDFActivity;
import com.renleria.vgmagazine.activity.user.LoginActivity;
import com.renleria.vgmagazine.bean.UserDetailBean_V2;
import com.renleria.vgmagazine.download.TasksManager;
import com.renleria.vgmagazine.download.TasksManagerModel;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.MyTaskViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected View mRootView;
    protected Handler handler;
    /**
     * Holds the last dialog opened by showDialog; the Wi-Fi confirmation listener dismisses it
     * through this field.
     */
    protected Dialog myDialog;

    /**
     * True until initLoad runs; onDestroyView sets it back so a recreated view loads again.
     */
    private boolean isFirstLoad = true;
    protected LayoutInflater mInflater;

    /**
     * Host activity, set in onAttach and null before it; the helpers below check it before use.
     */
    protected Activity context;
    public static final int CATALOG_ALL = 1;
    /**
     * Derived from CATALOG_ALL: CATALOG_DOWNLOADED is 2 and CATALOG_UNDOWNLOAD is 3.
     */
    public static final int CATALOG_DOWNLOADED = CATALOG_ALL + 1;
    public static final int CATALOG_UNDOWNLOAD = CATALOG_ALL + 2;

    public static final String BUNDLE_KEY_CATALOG = "BUNDLE_KEY_CATALOG";

    public ImageLoader imageLoader;

    /**
     * Called from onCreateView with the freshly inflated root, before that root is returned.
     */
    protected abstract void initView(View rootView);

    protected abstract void initLoad();

    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself; the container only supplies layout params.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared singleton; it must be initialised with a configuration before subclasses display
        // images with it.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deferring to onResume means initLoad runs after initView; for example, a fragment
        // restored from the back stack gets onDestroyView and then a new view, so initLoad runs
        // again.
        if (isFirstLoad) {
            initLoad();
            isFirstLoad = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFirstLoad = true;//视图重建后再次加载
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 布局ID
     */
    protected abstract int getLayoutId();

    /**
     * Returns null before onAttach has set context.
     */
    private BaseApplication getApplication() {
        if (context != null) {
            return (BaseApplication) context.getApplication();
        }
        return null;
    }

    public void showDialog(Activity activity, String titleStr, String contentStr,
                           String sureStr, String cancelStr, View.OnClickListener listener) {
        // A null onCancel means cancel just dismisses; the dialog is kept in myDialog so the
        // caller's listener can close it.
        myDialog = showCommonDialog(activity, titleStr, contentStr, sureStr, cancelStr, listener, null);
    }

    /**
     * The dialog of showDialog, for BaseActivity too; a null onCancel makes cancel close it.
     */
    static Dialog showCommonDialog(Activity activity, String titleStr, String contentStr,
                                   String sureStr, String cancelStr, View.OnClickListener listener, View.OnClickListener onCancel) {
        // Final so the default cancel listener can dismiss it.
        final Dialog myDialog = new Dialog(activity, R.style.MyDialogStyle);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_common, null);
        TextView title = (TextView) view.findViewById(R.id.tv_dialogtitle);
        TextView content = (TextView) view.findViewById(R.id.tv_dialogcontent);
        Button cancel = (Button) view.findViewById(R.id.btn_dialogcancel);
        Button sure = (Button) view.findViewById(R.id.btn_dialogsure);

        // Empty strings keep the layout's default text, except cancel, which is hidden when empty
        // and leaves a one-button dialog.
        if (!StringUtils.isEmpty(titleStr)) {
            title.setText(titleStr);
        }
        if (!StringUtils.isEmpty(contentStr)) {
            content.setText(contentStr);
        }
        if (!StringUtils.isEmpty(sureStr)) {
            sure.setText(sureStr);
        }
        if (!StringUtils.isEmpty(cancelStr)) {
            cancel.setText(cancelStr);
        } else {
            cancel.setVisibility(View.GONE);
        }
        sure.setOnClickListener(listener);
        cancel.setOnClickListener(onCancel != null ? onCancel : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.setContentView(view);
        // Back press and a touch outside also close it without calling either listener.
        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.show();
        return myDialog;
    }

    /**
     * Returns null when the fragment has no host activity or no user is set.
     */
    public UserDetailBean_V2 getUserBean() {
        if (context != null) {
            BaseApplication baseApplication = (BaseApplication) context.getApplication();
            if (baseApplication.getUser_2() != null) {
                return baseApplication.getUser_2();
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Does nothing when the fragment has no host activity.
     */
    protected void setUserBean(UserDetailBean_V2 userBean) {
        BaseApplication baseApplication = getApplication();
        if (baseApplication != null) {
            baseApplication.setUser(userBean);
        }
    }

    /**
     * Preferences are cleared even when detached; the in-memory user is dropped only when a host
     * activity is present.
     */
    public void logout() {
        BaseApplication.clearUserinf();
        setUserBean(null);
    }

    /**
     * Looks the task up by ID and hands its path, name, cover and book fields to MuPDFActivity;
     * isTrail 1 becomes true and any other value false. The result goes to the activity's
     * onActivityResult with request code 100, because the activity starts it rather than this
     * fragment.
     */
    public void goPdfActivity(int taskId) {
        DialogUtils.showProgressDialog(context, "", "");
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Bundle bundle = new Bundle();
        TasksManagerModel tasksManagerModel = TasksManager.getImpl().getbyId(taskId);
        bundle.putBoolean(MuPDFActivity.BUNDLE_ISFROM_DETAIL, false);
        bundle.putString(MuPDFActivity.BUNDLE_PATH, tasksManagerModel.getPath());
        bundle.putString(MuPDFActivity.BUNDLE_FILENAME, tasksManagerModel.getName());
        bundle.putBoolean(MuPDFActivity.BUNDLE_ISTRAIL, tasksManagerModel.getIsTrail() == 1);
        bundle.putString(MuPDFActivity.BUNDLE_ISSN, tasksManagerModel.getIssn());
        bundle.putInt(MuPDFActivity.BUNDLE_TYPEID, tasksManagerModel.getTypeId());
        bundle.putInt(MuPDFActivity.BUNDLE_BOOKID, tasksManagerModel.getBookid());
        bundle.putString(MuPDFActivity.BUNDLE_THUMBNAIL, tasksManagerModel.getCover());
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 100);
    }

    public void tokenErrorAction(int code) {
        // Runs for every code; only the three codes below also show a toast and open
        // LoginActivity.
        logout();
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            switch (code) {
                case 1000101://登录信息过期，请重新登录
                    Utils.showToast("登录信息过期，请重新登录");
                    startActivity(intent);
                    break;
                case 1000102://登录token失效，请重新登录
                    Utils.showToast("登录token失效，请重新登录");
                    startActivity(intent);
                    break;
                case 1000103://最多只能登录5台设备，请重新登录
                    Utils.showToast("最多只能登录5台设备，请重新登录");
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Checks run in order: storage permission, network, then Wi-Fi. On a non-Wi-Fi network the
     * confirm button starts the download and closes myDialog. When permission is granted after
     * asking, this method calls itself, so the network checks run again before downloading.
     */
    public void clickToStartDownload(final TasksManagerModel model, final MyTaskViewHolder myTaskViewHolder, final FileDownloadListener fileDownloadListener) {
        if (AndPermission.hasPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            if (TDevice.hasInternet()) {//1、是否有网络
                if (TDevice.isWifiOpen()) {//2、是否wifi网络，否则弹框提示；
                    startDownload(model, myTaskViewHolder, fileDownloadListener);
                } else {

                    showDialog(getActivity(), "提示", "当前处在非WiFi网络下，确定下载？", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownload(model, myTaskViewHolder, fileDownloadListener);
                            myDialog.dismiss();
                        }
                    });
                }
            } else {//无网络
                // No network: only a toast, nothing is queued.
                Utils.showToast(getString(R.string.no_network));
            }
        } else {
            // No permission
            if (!AndPermission.hasAlwaysDeniedPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                // Not refused for good: ask again, and go on with the download once it is granted.
                AndPermission.with(context)
                        .runtime()
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(permissions -> clickToStartDownload(model, myTaskViewHolder, fileDownloadListener))
                        .start();
            } else {
                // Permanently denied: the dialog leads to the app's system settings page with
                // request code 10001, and no download starts from this branch.
                DialogUtils.showConfirmDialog(context, "请打开写入磁盘权限，以下载安装新版App",
                        (materialDialog, dialogAction) -> {
                            materialDialog.dismiss();
                            AndPermission.with(context)
                                    .runtime()
                                    .setting()
                                    .start(10001);
                        });
            }
        }
    }


    /**
     * When detached it only logs; nothing is created or stored.
     */
    private void startDownload(TasksManagerModel model, MyTaskViewHolder myTaskViewHolder, FileDownloadListener fileDownloadListener) {
        if (context != null) {
            // Stays -1 when the type is not 11 or no user is set.
            int userId = -1;
            if (model.getTypeId() == 11) {
                //需要按用户切割目录保存
                if (getUserBean() != null) {
                    userId = getUserBean().getId();
                }
            }

            Logs.loge("startDownload", "TasksManager.getFileDownloadPath(model.getUrl())=" + TasksManager.getFileDownloadPath(context, model.getUrl(), userId));

            // A leftover file at the target path is removed first, so the new task writes a fresh
            // file there.
            File downloadFile = new File(TasksManager.getFileDownloadPath(context, model.getUrl(), userId));
            if (downloadFile.exists()) {
                Logs.loge("startDownload", "file.exists");
                downloadFile.delete();
            }

            // setCallbackProgressTimes(100) caps the listener at 100 progress callbacks per
            // download.
            BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                    .setPath(TasksManager.getFileDownloadPath(context, model.getUrl(), userId))
                    .setCallbackProgressTimes(100).setListener(fileDownloadListener);
            // Tag keys 0 to 12 carry the model's fields on the task; code reading them back must
            // use the same key per field, for example 1 for the book ID and 6 for the type ID.
            task.setTag(0, model.getName());
            task.setTag(1, model.getBookid());
            task.setTag(2, model.getIsencrypt());
            task.setTag(3, model.getCover());
            task.setTag(4, model.getIsTrail());
            task.setTag(5, model.getIssn());
            task.setTag(6, model.getTypeId());
            task.setTag(7, model.getMobileurl());
            task.setTag(8, model.getNormalurl());
            task.setTag(9, model.getMagazineDate());
            task.setTag(10, model.getPublishDate());
            task.setTag(11, model.getTypeName());
            task.setTag(12, model.getUserId());
            // The task is registered, saved to the database and bound to the row's view holder
            // before task.start at the end of this method.
            TasksManager.getImpl().addTaskForViewHoder(task);
            TasksManager.getImpl().addTaskToDb(task);
            TasksManager.getImpl().updateViewHolder(myTaskViewHolder.id, myTaskViewHolder);

            //保存下载队列
            Set<String> set_id_task = BaseApplication.get(String.valueOf(getUserBean() == null ? -1 : getUserBean().getId()), new HashSet<String>());
            // Copied because the set from getStringSet must not be modified in place; the queue
            // key is the user ID as text, "-1" with no user, and a URL already queued leaves the
            // set unchanged.
            Set<String> set = new HashSet<>(set_id_task);
            set.add(task.getUrl());
            BaseApplication.set(String.valueOf(getUserBean() == null ? -1 : getUserBean().getId()), set);//针对不同用户登录上去的下载队列
            task.start();
        } else {
            Logs.loge("startDownload", "getUserBean() == null !!!");
        }
    }


    protected void setSwipeRefreshLayoutStyle(SwipeRefreshLayout mRefreshLayout) {
        // The spinner starts 45 dp above the top and comes to rest at 0; at a density of 2 that
        // start is -90 px.
        mRefreshLayout.measure(0, 0);
        mRefreshLayout.setColorSchemeResources(R.color.button_pressed);
        mRefreshLayout.setProgressViewOffset(true, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -45, getResources().getDisplayMetrics()), 0);
        mRefreshLayout.setDistanceToTriggerSync(200);//触发距离
        mRefreshLayout.setSize(SwipeRefreshLayout.LARGE);//大小
    }
}
