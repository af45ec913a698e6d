/*
 * Shows one magazine's detail page and drives everything a reader does from it: buying,
 * subscribing, the free trial, downloading, opening the reader and sharing. onCreate reads the
 * launching extras and checks a cached bookshelf for an early "already bought" answer. It then
 * asks the server for the book detail. Each server reply comes back through MyHandler, keyed by
 * its message code, and is handed to a matching set…Result method. setBookDetailResult fills the
 * page, picks the trial and full download URLs, derives their task ids and binds view holders to
 * them, so it must run before any button logic that uses trialId, downloadId or param_userId.
 * Downloads go through FileDownloader with taskDownloadListener, which updates the bound holders
 * and decrypts each file once it completes.
 */
package com.renleria.vgmagazine.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.pdf.MuPDFActivity;
import com.renleria.vgmagazine.adapter.DialogListAdapter;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.BookDetailBean;
import com.renleria.vgmagazine.bean.IsBoughtBean;
import com.renleria.vgmagazine.bean.MagazineListBean;
import com.renleria.vgmagazine.bean.MagazineListItemBean;
import com.renleria.vgmagazine.bean.ResultBean;
import com.renleria.vgmagazine.bean.UserBean;
import com.renleria.vgmagazine.bean.subscribe.MySubscribeBean;
import com.renleria.vgmagazine.bean.subscribe.SubscribeProductBean;
import com.renleria.vgmagazine.download.TasksManager;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.interf.BuyCallBack;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.FileAesEncrypt;
import com.renleria.vgmagazine.utils.ImageLoaderManager;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.MyTaskViewHolder;
import com.renleria.vgmagazine.widget.ShareDialog;
import com.renleria.vgmagazine.widget.dialog.BuyDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Every button, plus the share icon in the title bar, routes through the single onClick below,
 * which branches on the view id.
 */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys for the launching Intent's extras. The two URLs and the encryption flag read from them
     * are later overwritten by the values in the detail response.
     */
    public static String BUNDLE_BOOK_ID = "book_id";
    public static String BUNDLE_TRAIL_URL = "trial_url";
    public static String BUNDLE_DOWNLOAD_URL = "download_url";
    public static String BUNDLE_ISENCRYPT = "isEncrypt";
    public static String BUNDLE_ISFROM_TRAIL_DETAIL = "isFromTrailDetail";

    ImageView iv_bookdetail_cover;
    TextView tv_bookdetail_title;
    TextView tv_bookdetail_time;
    TextView tv_bookdetail_price;
    RelativeLayout rl_bookdetail_price;
    TextView tv_bookdetail_size;
    TextView tv_bookdetail_content;
    Button btn_bookdetail_tryfree;
    Button btn_bookdetail_readnow;
    Button btn_bookdetail_buy;
    RelativeLayout rl_bookdetail_discount;
    ImageView iv_bookdetail_discount;
    TextView tv_bookdetail_discount_price;
    TextView tv_bookdetail_charge;
    TextView tv_bookdetail_placeholder;

    LinearLayout ll_bookdetail_pay_buttons;

    /**
     * Stays null until the first successful detail response (message 1). getBookIsBought and
     * getUserPrice check for this before using it.
     */
    BookDetailBean bookDetailBean;

    /**
     * Holds the purchase state that picks which buttons are shown. It starts as not bought, can be
     * set to true early from the cached shelf, and is replaced by each is-bought reply (message
     * 2).
     */
    IsBoughtBean isBoughtBean;

    /**
     * Goes into every TasksManager.getFileDownloadPath call, so it changes both the file path and
     * the generated task id. It is -1 unless the book is type 11 and a user is logged in. For
     * example, user 42 on a type-11 book gets paths keyed by 42, so two accounts never share that
     * file.
     */
    int param_userId = -1;

    int bookId;
    String title;
    /**
     * Id of the full-edition download, from FileDownloadUtils.generateId(url, path). It must be
     * recomputed whenever downloadUrl or param_userId changes, or status lookups will point at a
     * different task.
     */
    int downloadId;
    /**
     * Id of the trial download, derived the same way from trialUrl and its path.
     */
    int trialId;
    String shareImgUrl = "";
    String trialUrl = "";
    String downloadUrl = "";
    boolean isEncrypt = false;
    boolean isFromTrailDetail = false;

    /**
     * Holder taken from the read-now button's tag on the last click. It is kept in a field so the
     * later reply to the purchase request (message 3) can start the download into it.
     */
    MyTaskViewHolder downloadViewHolder;

    View contentView;

    /**
     * Edition chooser dialog (phone or normal). The field lets the item-click listener dismiss it.
     */
    MaterialDialog md;

    /**
     * Routes every NetDaoOkHttp reply back to this activity by its message code.
     */
    MyHandler handler;

    /**
     * Subscription product for the discount banner, filled by message 6. It is null when that
     * request fails, and the banner click then does nothing.
     */
    SubscribeProductBean subscribeProductBean;

    LoginReceiver loginReceiver;
    /**
     * Handles the "ACTION_LOGIN" broadcast by checking the purchase state again. The re-check does
     * nothing until the book detail has loaded.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBookIsBought();//重新判断是否已购买图书
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand so the same root view can be passed to each MyTaskViewHolder built in
        // setBookDetailResult.
        contentView = LayoutInflater.from(this).inflate(R.layout.layout_bookdetail, null, false);
        setContentView(contentView);

        handler = new MyHandler(this);

        isBoughtBean = new IsBoughtBean();
        // Until the server answers, the book counts as not bought, so the pay buttons show rather
        // than a read button that would fail.
        isBoughtBean.setResult(false);//默认没有购买

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bookId = bundle.getInt(BUNDLE_BOOK_ID);
            trialUrl = bundle.getString(BUNDLE_TRAIL_URL);
            downloadUrl = bundle.getString(BUNDLE_DOWNLOAD_URL);
            isEncrypt = bundle.getBoolean(BUNDLE_ISENCRYPT);
            isFromTrailDetail = bundle.getBoolean(BUNDLE_ISFROM_TRAIL_DETAIL);

            // Shelf cache written by setUserShelf under the key "<userId>_shlef" (user 42 gives
            // "42_shlef"). An empty value means no usable cache, so it is skipped.
            if (BaseApplication.getInstance().getUser_2() != null) {
                if (!TextUtils.isEmpty(BaseApplication.get(BaseApplication.getInstance().getUser_2().getId() + "_shlef", ""))) {
                    MagazineListBean bean = JSON.parseObject(BaseApplication.get(BaseApplication.getInstance().getUser_2().getId() + "_shlef", ""), MagazineListBean.class);//取出已保存的bookShelf
                    List<MagazineListItemBean> list = bean.getData();
                    for (MagazineListItemBean item : list) {
                        // Any shelf entry with a matching id marks the book as bought before the
                        // server confirms it. Duplicate entries just set true again.
                        if (item.getId() == bookId) {//书架中已有该书，视为已购买
                            isBoughtBean.setResult(true);
                        }
                    }
                }
            }
        }//取出传过来的数据bookId

        // context must be set before getBookDetail, because the reply handler and the download
        // path helpers use it.
        context = this;
        initUI();
        // MyHandler dismisses this progress dialog on the first reply of any kind.
        DialogUtils.showProgressDialog(context, "", "");
        getBookDetail();

        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOGIN");
        // Registration is wrapped so a failure is only logged. onDestroy unregisters inside a
        // matching try for the same reason.
        try {
            context.registerReceiver(loginReceiver, intentFilter);
        } catch (Exception e) {
            Logs.loge("registerReceiver", "e=" + e.getMessage());
        }
    }

    //初始化ui
    private void initUI() {
        // title is still null here. setBookDetailResult calls initTitle again with the type name
        // once the detail arrives.
        initTitle(R.drawable.ic_selector_close, title, true);

        Drawable draw_share = getResources().getDrawable(R.drawable.btn_share_selector);
        tv_layoutright = findViewById(R.id.tv_layoutright);
        tv_layoutright.setCompoundDrawablesWithIntrinsicBounds(draw_share, null, null, null);
        tv_layoutright.setOnClickListener(this);

        iv_bookdetail_cover = findViewById(R.id.iv_bookdetail_cover);
        tv_bookdetail_title = findViewById(R.id.tv_bookdetail_title);
        tv_bookdetail_time = findViewById(R.id.tv_bookdetail_time);
        tv_bookdetail_price = findViewById(R.id.tv_bookdetail_price);
        rl_bookdetail_price = findViewById(R.id.rl_bookdetail_price);
        tv_bookdetail_size = findViewById(R.id.tv_bookdetail_size);
        tv_bookdetail_content = findViewById(R.id.tv_bookdetail_content);
        btn_bookdetail_tryfree = findViewById(R.id.btn_bookdetail_tryfree);
        btn_bookdetail_tryfree.setOnClickListener(this);
        btn_bookdetail_readnow = findViewById(R.id.btn_bookdetail_readnow);
        btn_bookdetail_readnow.setOnClickListener(this);
        btn_bookdetail_buy = findViewById(R.id.btn_bookdetail_buy);
        btn_bookdetail_buy.setOnClickListener(this);

        ll_bookdetail_pay_buttons = findViewById(R.id.ll_bookdetail_pay_buttons);

        rl_bookdetail_discount = findViewById(R.id.rl_bookdetail_discount);
        rl_bookdetail_discount.setOnClickListener(this);//订阅点击
        iv_bookdetail_discount = findViewById(R.id.iv_bookdetail_discount);
        tv_bookdetail_discount_price = findViewById(R.id.tv_bookdetail_discount_price);

        tv_bookdetail_charge = findViewById(R.id.tv_bookdetail_charge);
        // A config flag alone decides whether the renew/open label next to the discount banner is
        // shown.
        if (AppConfig.PARAM_SUBSCRIBE_SHOW) {
            tv_bookdetail_charge.setVisibility(View.VISIBLE);
        } else {
            tv_bookdetail_charge.setVisibility(View.GONE);
        }
        tv_bookdetail_placeholder = findViewById(R.id.tv_bookdetail_placeholder);
    }

    /** Tells how a share ended (the detail page's and the reader's share dialogs). */
    public static final UMShareListener SHARE_TOASTS = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Utils.showToast("分享成功！");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Shows the error's own message when it has one, otherwise a generic failure text.
            Utils.showToast(TextUtils.isEmpty(throwable.getMessage()) ? "分享失败" : throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Utils.showToast("分享取消");
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_layoutright://分享
                // The share text embeds the book name. The image URL is empty until
                // setBookDetailResult stores the thumbnail in shareImgUrl.
                final ShareDialog shareDialog = new ShareDialog(this, "我在ZineHub看《" + bookDetailBean.getName() + "》，天下玩友是一家 zinehub x playpress", getString(R.string.about_ucg), AppConfig.ACTION_URL, shareImgUrl, false, SHARE_TOASTS);
                shareDialog.setCanceledOnTouchOutside(false);
                shareDialog.show();
                break;
            case R.id.rl_bookdetail_discount://订阅
                // The ucg price is checked before the ugp price, matching the order used in
                // setBookDetailResult. A negative or null price skips that tier. Both tiers open
                // the same dialog, and after a purchase the callback refreshes the detail,
                // purchase state, balance and shelf.
                if (bookDetailBean.getUcg_price() != null && bookDetailBean.getUcg_price() >= 0
                        && subscribeProductBean != null) {
                    DialogUtils.showSubscribeDialog(this, subscribeProductBean, new BuyCallBack() {
                        @Override
                        public void back(Object object) {
                            getBookDetail();//更新详情信息
                            getBookIsBought();//更新是否可以购买图书
                            getUserInfo();//更新余额
                            getUserShelf();//更新用户是否能够免费购买
                        }
                    });
                } else if (bookDetailBean.getUgp_price() != null && bookDetailBean.getUgp_price() >= 0
                        && subscribeProductBean != null) {
                    //ugp
                    DialogUtils.showSubscribeDialog(this, subscribeProductBean, new BuyCallBack() {
                        @Override
                        public void back(Object object) {
                            getBookDetail();//更新详情信息
                            getBookIsBought();//更新是否可以购买图书
                            getUserInfo();//更新余额
                            getUserShelf();//更新用户是否能够免费购买
                        }
                    });
                }
                break;
            case R.id.btn_bookdetail_tryfree://免费试读
                // A trial needs a logged-in user, so anonymous users get the login prompt.
                if (getUserBean() == null) {
                    DialogUtils.showLoginDialog(this, "免费试读");
                } else {//下载试读文件
                    // The holder was attached as the button's tag in setBookDetailResult.
                    MyTaskViewHolder myTaskViewHolder = (MyTaskViewHolder) v.getTag();
                    // The path must be built with the same param_userId used when the task
                    // started, or the status lookup finds nothing.
                    int status = TasksManager.getImpl().getStatus(trialId, TasksManager.getFileDownloadPath(context, trialUrl, param_userId));
                    // The click works as a toggle. A finished file that exists opens the reader, a
                    // running download is paused, and any other state, including paused, starts or
                    // resumes the download.
                    if (TasksManager.getImpl().isDownloaded(status)
                            && TasksManager.getImpl().isExist(trialId)) {//已下载，直接读取
                        Logs.loge("btn_bookdetail_tryfree", "进入pdfActivity");
                        goPdfActivity(true);
                    } else if (TasksManager.getImpl().isDownloading(status)) {
                        Logs.loge("btn_bookdetail_tryfree", "pause");
                        FileDownloader.getImpl().pause(trialId);
                    } else {
                        Logs.loge("btn_bookdetail_tryfree", "start-" + trialUrl);
                        clickToStartDownload(myTaskViewHolder, trialUrl, 1);//开始下载
                    }
                }
                break;
            case R.id.btn_bookdetail_buy://购买书籍
                if (bookDetailBean != null) {
                    if (getUserBean() != null) {
                        // Type 11 books are sold by subscription, so this first fetches the user's
                        // subscription history (message 11) instead of opening BuyDialog.
                        if (bookDetailBean.getTypeId() == 11) {
                            getSubscribeHistory();//订阅
                        } else {
                            BuyDialog buyDialog = new BuyDialog(this, bookDetailBean, null, new BuyCallBack<BaseBean>() {
                                @Override
                                public void back(BaseBean object) {
                                    // After a one-off purchase the detail is not reloaded; only
                                    // the purchase state, balance and shelf are refreshed.
                                    getBookIsBought();//更新是否可以购买图书
                                    getUserInfo();//更新余额
                                    getUserShelf();//更新用户是否能够免费购买
                                }
                            });
                            // Marks the buy dialog's window as fullscreen before showing it.
                            buyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            buyDialog.setCanceledOnTouchOutside(false);
                            buyDialog.show();
                        }
                    } else {
                        if (bookDetailBean.getTypeId() == 11) {
                            DialogUtils.showLoginDialog(this, "订阅");
                        } else {
                            DialogUtils.showLoginDialog(this, "购买");
                        }
                    }
                } else {
                    Utils.showToast("暂时无法购买");
                }
                break;
            case R.id.btn_bookdetail_readnow://立即阅读
                // Stored in a field because the purchase request sent below answers later, and its
                // reply needs this holder.
                downloadViewHolder = (MyTaskViewHolder) v.getTag();
                if (getUserBean() == null) {
                    DialogUtils.showLoginDialog(this, "阅读免费书籍");
                } else {
                    // Per-user, per-book preference key. Its stored boolean is true for the phone
                    // edition and false for the normal one, and it is also read in
                    // setBookDetailResult.
                    String tag = "KEY_ISMOBILE_DOWNLOAD" + getUserBean().getId() + bookDetailBean.getId();
                    final String mTag = tag;
                    Logs.loge("itemOnClickListener", "tag=" + tag + " " + "StringUtils.isEmpty(bookDetailBean.getMobileUrl())=" + StringUtils.isEmpty(bookDetailBean.getMobileUrl()));
                    // With no phone edition the preference is forced to false and the normal URL
                    // is used, so the chooser never appears.
                    if (StringUtils.isEmpty(bookDetailBean.getMobileUrl())) {
                        BaseApplication.set(tag, false);//没有手机版，使用普通版
                        downloadUrl = bookDetailBean.getDownloadUrl();
                    } else {
                        //这里的版本id与书籍的id不一样
                        int mobileDownloadId = FileDownloadUtils.generateId("http://img01.magcdn.example/" + bookDetailBean.getMobileUrl(), TasksManager.getFileDownloadPath(context, "http://img01.magcdn.example/" + bookDetailBean.getMobileUrl(), param_userId));
                        int normalDownloadId = FileDownloadUtils.generateId(bookDetailBean.getDownloadUrl(), TasksManager.getFileDownloadPath(context, bookDetailBean.getDownloadUrl(), param_userId));
                        String mobileDownloadPath = TasksManager.getFileDownloadPath(context, "http://img01.magcdn.example/" + bookDetailBean.getMobileUrl(), param_userId);
                        String normalDownloadPath = TasksManager.getFileDownloadPath(context, bookDetailBean.getDownloadUrl(), param_userId);
                        int mobileStatus = TasksManager.getImpl().getStatus(mobileDownloadId, mobileDownloadPath);
                        int normalStatus = TasksManager.getImpl().getStatus(normalDownloadId, normalDownloadPath);
                        Logs.loge("btn_bookdetail_readnow", " mobileDownloadId=" + mobileDownloadId +
                                " mobileDownloadPath=" + mobileDownloadPath + " mobileStatus=" + mobileStatus +
                                " normalDownloadId=" + normalDownloadId + " normalDownloadPath=" + normalDownloadPath +
                                " normalStatus=" + normalStatus);
                        // A finished file on disk overrides the stored choice, checking the phone
                        // edition first. If both exist, the phone edition wins.
                        if (TasksManager.getImpl().isDownloaded(mobileStatus) && TasksManager.getImpl().isExist(mobileDownloadId)) {
                            BaseApplication.set(tag, true);
                        } else if (TasksManager.getImpl().isDownloaded(normalStatus) && TasksManager.getImpl().isExist(normalDownloadId)) {
                            BaseApplication.set(tag, false);
                        }
                        // With no stored preference, the chooser is shown and this method returns
                        // early. The read or download step then runs in the item-click listener
                        // instead.
                        if (!BaseApplication.contains(tag)) {//用户之前没选择过
                            DecimalFormat df = new DecimalFormat("0.00");
                            List<String> dataList = new ArrayList<>();
                            // File sizes are divided by 1024 and shown with two decimals plus "M",
                            // so 20480 shows "20.00M". A size of 0 shows no number.
                            dataList.add("手机版    " + (bookDetailBean.getPhoneFileSize() == 0 ? "" : df.format(bookDetailBean.getPhoneFileSize() / 1024f) + "M"));
                            dataList.add("普通版    " + (bookDetailBean.getFileSize() == 0 ? "" : df.format(bookDetailBean.getFileSize() / 1024f) + "M"));

                            final DialogListAdapter adapter = new DialogListAdapter(getLayoutInflater(), dataList);
                            md = new MaterialDialog.Builder(this)
                                    .title("设置")
                                    .adapter(adapter, null)
                                    .show();
                            // Position 0 is the phone edition and anything else is normal. The
                            // choice is saved, the URL and id are recomputed and the holder is
                            // rebound. Then the same bought/not-bought flow runs as below.
                            adapter.setmItemClickListener(new DialogListAdapter.RecyclerViewItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    if (position == 0) {//手机版
                                        BaseApplication.set(mTag, true);
                                        downloadUrl = "http://img01.magcdn.example/" + bookDetailBean.getMobileUrl();
                                    } else {//普通版
                                        BaseApplication.set(mTag, false);
                                        downloadUrl = bookDetailBean.getDownloadUrl();
                                    }
                                    downloadId = FileDownloadUtils.generateId(downloadUrl, TasksManager.getFileDownloadPath(context, downloadUrl, param_userId));
                                    downloadViewHolder.setId(downloadId);
                                    TasksManager.getImpl().updateViewHolder(downloadId, downloadViewHolder);
                                    if (isBoughtBean == null) {//未获取到已购买的书籍列表，调用获取已购买书籍列表的接口
                                        getBookIsBought();
                                    } else {
                                        if (isBoughtBean.getResult()) {//已购买
                                            int status = TasksManager.getImpl().getStatus(downloadId, TasksManager.getFileDownloadPath(context, downloadUrl, param_userId));
                                            if (TasksManager.getImpl().isDownloaded(status)
                                                    && TasksManager.getImpl().isExist(downloadId)) {
                                                // When opened from the trial detail screen,
                                                // finishing returns to it instead of stacking a
                                                // second reader.
                                                if (isFromTrailDetail) {
                                                    finish();
                                                } else {
                                                    goPdfActivity(false);
                                                }
                                            } else if (TasksManager.getImpl().isDownloading(status)) {
                                                FileDownloader.getImpl().pause(downloadId);
                                            } else {
                                                clickToStartDownload(downloadViewHolder, downloadUrl, 2);//开始下载
                                            }
                                        } else {//未购买
                                            //调访问后台购买免费杂志API
                                            Map<String, String> params = new TreeMap<>();
                                            params.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
                                            params.put("bookId", String.valueOf(bookId));
                                            NetDaoOkHttp.post(API.BUY_BOOK, params, handler, 3, true, false);
                                        }
                                    }
                                    // Dismissed only after the choice has been handled.
                                    md.dismiss();
                                }
                            });
                            return;
                        } else {
                            // The saved preference picks the phone URL when true and the normal
                            // URL when false.
                            downloadUrl = BaseApplication.get(tag, true) ? "http://img01.magcdn.example/" + bookDetailBean.getMobileUrl() : bookDetailBean.getDownloadUrl();
                        }
                    }
                    // Recomputed because downloadUrl may differ from the one setBookDetailResult
                    // chose, for example when a finished file overrode the preference.
                    downloadId = FileDownloadUtils.generateId(downloadUrl, TasksManager.getFileDownloadPath(context, downloadUrl, param_userId));
                    downloadViewHolder.setId(downloadId);
                    TasksManager.getImpl().updateViewHolder(downloadId, downloadViewHolder);
                    // isBoughtBean is non-null from onCreate onward and is null only if an
                    // is-bought reply parsed to null.
                    if (isBoughtBean == null) {//未获取到已购买的书籍列表，调用获取已购买书籍列表的接口
                        getBookIsBought();
                    } else {
                        if (isBoughtBean.getResult()) {//已购买
                            int status = TasksManager.getImpl().getStatus(downloadId, TasksManager.getFileDownloadPath(context, downloadUrl, param_userId));
                            if (TasksManager.getImpl().isDownloaded(status)
                                    && TasksManager.getImpl().isExist(downloadId)) {
                                // Unlike the chooser path, this branch always opens the reader and
                                // ignores isFromTrailDetail.
                                goPdfActivity(false);
                            } else if (TasksManager.getImpl().isDownloading(status)) {
                                FileDownloader.getImpl().pause(downloadId);
                            } else {
                                clickToStartDownload(downloadViewHolder, downloadUrl, 2);//开始下载
                            }
                        } else {//未购买
                            //调访问后台购买免费杂志API
                            Map<String, String> params = new TreeMap<>();
                            params.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
                            params.put("bookId", String.valueOf(bookId));
                            NetDaoOkHttp.post(API.BUY_BOOK, params, handler, 3, true, false);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Requests the detail with the book id, adding the AES-encrypted user id only when someone is
     * logged in. The reply comes back as message 1.
     */
    private void getBookDetail() {
        Map<String, String> map = new TreeMap<>();
        map.put("id", String.valueOf(bookId));
        if (getUserBean() != null) {
            map.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
        }
        NetDaoOkHttp.post(API.BOOK_DETAIL, map, handler, 1, getUserBean() != null, true);
    }

    //获取是否已购买该书
    private void getBookIsBought() {
        if (getUserBean() != null && bookDetailBean != null) {
            Map<String, String> map = new TreeMap<>();
            map.put("id", String.valueOf(bookDetailBean.getId()));
            map.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
            NetDaoOkHttp.post(API.MAGAZINE_IS_BOUGHT, map, handler, 2, true, false);
        }
    }

    //获取用户信息
    public void getUserInfo() {
        if (getUserBean() != null) {
            Map<String, String> map = new TreeMap<>();
            map.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
            NetDaoOkHttp.post(API.USER_INFO, map, handler, 4, true, false);
        } else {
            DialogUtils.dismissDialog();
        }
    }

    //获取用户书架
    public void getUserShelf() {
        if (getUserBean() != null) {
            Map<String, String> map = new TreeMap<>();
            map.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
            NetDaoOkHttp.post(API.USER_BOOKSHELF, map, handler, 5, true, true);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped because registration in onCreate may have failed, and unregistering a
            // receiver that was never registered throws.
            unregisterReceiver(loginReceiver);
        } catch (Exception e) {
            Logs.loge("onDestroy", "e=" + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void postNotifyDataChanged() {
        Logs.loge("postNotifyDataChanged", "postNotifyDataChanged");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trial label: a running download shows the percentage done, a completed
                        // one shows the trial label, a paused one offers to continue, and anything
                        // else offers to download.
                        int status = TasksManager.getImpl().getStatus(trialId, TasksManager.getFileDownloadPath(context, trialUrl, param_userId));
                        switch (status) {
                            case FileDownloadStatus.progress:
                                btn_bookdetail_tryfree.setText(StringUtils.getHundredPercent(FileDownloader.getImpl().getSoFar(trialId),
                                        FileDownloader.getImpl().getTotal(trialId)));
                                break;
                            case FileDownloadStatus.completed:
                                btn_bookdetail_tryfree.setText("免费试读");
                                break;
                            case FileDownloadStatus.paused:
                                btn_bookdetail_tryfree.setText("继续下载");
                                break;
                            default:
                                btn_bookdetail_tryfree.setText("下载试读");
                                break;
                        }

                        // The full-edition switch has no completed case, so a finished file falls
                        // to the default read-now label.
                        status = TasksManager.getImpl().getStatus(downloadId, TasksManager.getFileDownloadPath(context, downloadUrl, param_userId));
                        switch (status) {
                            case FileDownloadStatus.progress:
                                btn_bookdetail_readnow.setText(StringUtils.getHundredPercent(FileDownloader.getImpl().getSoFar(downloadId),
                                        FileDownloader.getImpl().getTotal(downloadId)));
                                break;
                            case FileDownloadStatus.paused:
                                btn_bookdetail_readnow.setText("继续下载");
                                break;
                            default:
                                btn_bookdetail_readnow.setText("立即阅读");
                                break;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the reader with the path TasksManager recorded for the trial or full task. Every call
     * in this class comes only after an isExist check on that id. The request code is 100.
     */
    private void goPdfActivity(boolean isTrial) {
        DialogUtils.showProgressDialog(this, "", "");
        Intent intent = new Intent(this, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Bundle bundle = new Bundle();
        bundle.putBoolean(MuPDFActivity.BUNDLE_ISFROM_DETAIL, true);//设置从购买详情页跳转进来的
        // isTrial picks trialId or downloadId, so that id must still match the task that produced
        // the file.
        bundle.putString(MuPDFActivity.BUNDLE_PATH, TasksManager.getImpl().getbyId(isTrial ? trialId : downloadId).getPath());
        bundle.putString(MuPDFActivity.BUNDLE_FILENAME, bookDetailBean.getName());
        bundle.putBoolean(MuPDFActivity.BUNDLE_ISTRAIL, isTrial);
        bundle.putString(MuPDFActivity.BUNDLE_ISSN, bookDetailBean.getIssn());
        bundle.putInt(MuPDFActivity.BUNDLE_TYPEID, bookDetailBean.getTypeId());
        bundle.putInt(MuPDFActivity.BUNDLE_BOOKID, bookDetailBean.getId());
        bundle.putString(MuPDFActivity.BUNDLE_THUMBNAIL, bookDetailBean.getThumbnail());
        bundle.putString(MuPDFActivity.BUNDLE_DECRIPTION, bookDetailBean.getContent());
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * isTrial is 1 for the trial and 2 for the full edition, as the callers pass it. Without a
     * network it only shows a toast. On Wi-Fi it starts at once, and on other networks it asks for
     * confirmation first.
     */
    public void clickToStartDownload(final MyTaskViewHolder myTaskViewHolder, final String downloadUrl, final int isTrial) {
        if (TDevice.hasInternet()) {
            if (TDevice.isWifiOpen()) {
                startDownload(myTaskViewHolder, downloadUrl, isTrial);
            } else {
                showDialog(this, "提示", "当前处在非WiFi网络下，确定下载？", "确定", "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming starts the download with the same holder and URL,
                                // then closes the dialog.
                                startDownload(myTaskViewHolder, downloadUrl, isTrial);
                                myDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });
            }
        } else {
            Utils.showToast(getString(R.string.no_network));//无网络连接
        }
    }

    private void startDownload(MyTaskViewHolder myTaskViewHolder, String downloadUrl, int isTrial) {
        // The path matches the one used for every status lookup. The holder set as the tag is what
        // checkCurrentHolder reads back. The listener receives up to 100 progress callbacks.
        BaseDownloadTask task = FileDownloader.getImpl().create(downloadUrl)
                .setPath(TasksManager.getFileDownloadPath(context, downloadUrl, param_userId))
                .setCallbackProgressTimes(100)
                .setTag(myTaskViewHolder)
                .setListener(taskDownloadListener);
        // Indexed tags carry the book's metadata with the task. Tag 2 is 1 for encrypted and 2 for
        // plain, and tag 4 is the trial flag from the caller.
        task.setTag(0, bookDetailBean.getName());
        task.setTag(1, bookId);
        task.setTag(2, isEncrypt ? 1 : 2);
        task.setTag(3, bookDetailBean.getThumbnail());
        task.setTag(4, isTrial);
        task.setTag(5, bookDetailBean.getIssn());
        task.setTag(6, bookDetailBean.getTypeId());
        task.setTag(7, "http://img01.magcdn.example/" + bookDetailBean.getMobileUrl());
        task.setTag(8, bookDetailBean.getDownloadUrl());
        task.setTag(9, bookDetailBean.getMagazineDate());
        task.setTag(10, bookDetailBean.getPublishDate());
        task.setTag(11, bookDetailBean.getTypeName());
        task.setTag(12, getUserBean().getId());
        // The task is registered with its holder and the database, and the holder is bound, all
        // before start(), so the first callbacks already find it.
        TasksManager.getImpl().addTaskForViewHoder(task);//存储到视图ViewHolder
        TasksManager.getImpl().addTaskToDb(task);//存储到数据库
        // Binds the holder to trialId or downloadId. These equal this URL's id only if they were
        // computed from the same URL and param_userId.
        TasksManager.getImpl().updateViewHolder(isTrial == 1 ? trialId : downloadId, myTaskViewHolder);//更新视图ViewHolder
        // A per-user set of started URLs is kept under the user id string, or "-1" with no user.
        // The returned set is copied before the new URL is added, so it is never modified in
        // place.
        Set<String> taskUrls = BaseApplication.get(String.valueOf(getUserBean() == null ? -1 : getUserBean().getId()), new HashSet<String>());
        Set<String> taskUrlsNew = new HashSet<String>(taskUrls);
        taskUrlsNew.add(task.getUrl());
        BaseApplication.set(String.valueOf(getUserBean() == null ? -1 : getUserBean().getId()), taskUrlsNew);
        task.start();
    }

    /**
     * Asks for the subscription history of type 11 with the plain, unencrypted user id. The reply
     * is message 11 and opens the subscribe dialog.
     */
    public void getSubscribeHistory() {
        if (BaseApplication.getInstance().getUser_2() != null) {
            Map<String, String> params = new TreeMap<>();
            params.put("user_id", String.valueOf(BaseApplication.getInstance().getUser_2().getId()));
            params.put("type_id", String.valueOf(11));
            NetDaoOkHttp.post(API.SUBSCRIBE_HISTORY, params, handler, 11, true, false);
        } else {
            DialogUtils.showLoginDialog(this, "查看订阅信息");
        }
    }

    /**
     * A code of 0 means success here. Any other code clears the product, which makes a
     * discount-banner click do nothing.
     */
    private void setSubscribeProductResult(BaseBean subscribeProductBaseBean) {
        if (subscribeProductBaseBean.getCode() == 0) {
            subscribeProductBean = JSON.parseObject(subscribeProductBaseBean.getData().toString(), SubscribeProductBean.class);
        } else {
            subscribeProductBean = null;
        }
    }

    /**
     * Does nothing but show the error unless status is 0. On success it parses the detail and sets
     * param_userId first, because every path and id below depends on it. It then sets up the
     * discount banner, the URLs, ids, holders, labels and button visibility, in that order.
     */
    private void setBookDetailResult(final BaseBean detailBaseBean) {
        if (detailBaseBean.getStatus() == 0) {
            //获取图书详情
            bookDetailBean = JSON.parseObject(detailBaseBean.getData().toString(), BookDetailBean.class);

            //订阅杂志且已登录时按用户区分下载路径
            param_userId = bookDetailBean.getTypeId() == 11 && getUserBean() != null ? getUserBean().getId() : -1;

            // A non-negative ucg price takes priority over ugp. Prices are in hundredths, so 1990
            // shows "19.9" and 0 shows the free label.
            if (bookDetailBean.getUcg_price() != null && bookDetailBean.getUcg_price() >= 0) {
                //ucg
                rl_bookdetail_discount.setVisibility(View.VISIBLE);
                iv_bookdetail_discount.setImageResource(R.mipmap.icon_ucg_member);

                if (bookDetailBean.getUcg_price() > 0) {
                    tv_bookdetail_discount_price.setText((bookDetailBean.getUcg_price() / 100f) + "");
                } else {
                    tv_bookdetail_discount_price.setText("免费");
                }
                tv_bookdetail_placeholder.setBackgroundResource(R.drawable.draw_orange_bookdetail);
                tv_bookdetail_charge.setTextColor(getResources().getColor(R.color.orange_subscribe_tv_normal));

                // Users who already enjoy the discount see the renew label, others see the open
                // label. Both fetch product type 1 (message 6).
                if (bookDetailBean.getUser_enjoy_discount()) {
                    tv_bookdetail_charge.setText("续费 >");

                    //拉取订阅续费数据
                    Map<String, String> params = new TreeMap<>();
                    params.put("type", String.valueOf(1));
                    NetDaoOkHttp.post(API.SUBSCRIPTION_PRODUCT_LIST, params, handler, 6, false, true);
                } else {
                    tv_bookdetail_charge.setText("开通 >");

                    //拉取订阅开通数据
                    Map<String, String> params = new TreeMap<>();
                    params.put("type", String.valueOf(1));
                    NetDaoOkHttp.post(API.SUBSCRIPTION_PRODUCT_LIST, params, handler, 6, false, true);
                }
            } else if (bookDetailBean.getUgp_price() != null && bookDetailBean.getUgp_price() >= 0) {
                //ugp
                rl_bookdetail_discount.setVisibility(View.VISIBLE);
                // For the ugp tier the banner uses the blue style, and the request asks for
                // product type 11.
                iv_bookdetail_discount.setImageResource(R.mipmap.icon_ugp_member);
                tv_bookdetail_discount_price.setText((bookDetailBean.getUgp_price() / 100f) + "");
                if (bookDetailBean.getUgp_price() > 0) {
                    tv_bookdetail_discount_price.setText((bookDetailBean.getUgp_price() / 100f) + "");
                } else {
                    tv_bookdetail_discount_price.setText("免费");
                }
                tv_bookdetail_placeholder.setBackgroundResource(R.drawable.draw_blue_bookdetail);

                Map<String, String> params = new TreeMap<>();
                params.put("type", String.valueOf(11));
                NetDaoOkHttp.post(API.SUBSCRIPTION_PRODUCT_LIST, params, handler, 6, false, true);
            } else {
                // With neither price set, the banner stays hidden and subscribeProductBean is
                // never requested.
                rl_bookdetail_discount.setVisibility(View.GONE);
            }

            // Sent only now, because getBookIsBought needs bookDetailBean to be set.
            getBookIsBought();//获取是否为已购买

            // The detail's trial URL replaces any URL passed in the extras.
            trialUrl = bookDetailBean.getTrialUrl();

            // A logged-in user gets the stored edition preference, defaulting to the phone
            // edition. With no phone URL the normal one is used. Logged-out users get the phone
            // edition whenever it exists.
            if (getUserBean() != null) {
                final String tag = "KEY_ISMOBILE_DOWNLOAD" + getUserBean().getId() + bookDetailBean.getId();
                if (StringUtils.isEmpty(bookDetailBean.getMobileUrl())) {//没有手机版，使用普通版
                    downloadUrl = bookDetailBean.getDownloadUrl();
                } else {
                    if (BaseApplication.contains(tag)) {//已设置
                        downloadUrl = BaseApplication.get(tag, true) ? "http://img01.magcdn.example/" + bookDetailBean.getMobileUrl() : bookDetailBean.getDownloadUrl();
                    } else {//用户之前没选择过，默认使用手机版
                        downloadUrl = "http://img01.magcdn.example/" + bookDetailBean.getMobileUrl();
                    }
                }
            } else {
                downloadUrl = StringUtils.isEmpty(bookDetailBean.getMobileUrl()) ? bookDetailBean.getDownloadUrl() : "http://img01.magcdn.example/" + bookDetailBean.getMobileUrl();
            }
            // The detail's secret flag replaces the extra. startDownload later writes it into tag
            // 2.
            isEncrypt = bookDetailBean.isSecret();
            Logs.loge("downloadId", "downloadUrl=" + downloadUrl);
            // Both ids depend on the URL and on the path, which includes param_userId. They are
            // computed here, after those values are final.
            trialId = FileDownloadUtils.generateId(trialUrl, TasksManager.getFileDownloadPath(context, trialUrl, param_userId));
            downloadId = FileDownloadUtils.generateId(downloadUrl, TasksManager.getFileDownloadPath(context, downloadUrl, param_userId));
            Logs.loge("downloadId", "downloadUrl=" + downloadUrl + " id=" + TasksManager.getFileDownloadPath(context, downloadUrl, param_userId) + " downloadId=" + downloadId);
            int trialStatus = TasksManager.getImpl().getStatus(trialId, TasksManager.getFileDownloadPath(context, trialUrl, param_userId));
            int downloadStatus = TasksManager.getImpl().getStatus(downloadId, TasksManager.getFileDownloadPath(context, downloadUrl, param_userId));

            // The boolean marks the trial holder. Each holder becomes its button's tag, which
            // onClick reads back, and is bound to its id so running downloads update it.
            MyTaskViewHolder trialHolder = new MyTaskViewHolder(contentView, 0, true);
            btn_bookdetail_tryfree.setTag(trialHolder);
            trialHolder.setId(trialId);
            trialHolder.setType_id(bookDetailBean.getTypeId());
            TasksManager.getImpl().updateViewHolder(trialId, trialHolder);

            MyTaskViewHolder downloadHolder = new MyTaskViewHolder(contentView, 0, false);
            btn_bookdetail_readnow.setTag(downloadHolder);
            downloadHolder.setId(downloadId);
            downloadHolder.setType_id(bookDetailBean.getTypeId());
            TasksManager.getImpl().updateViewHolder(downloadId, downloadHolder);

            // The initial trial label: "0.00%" once connected, the live percentage while
            // downloading, the continue label when paused. Otherwise type 11 books get a different
            // trial label from other books.
            switch (trialStatus) {
                case FileDownloadStatus.connected:
                    btn_bookdetail_tryfree.setText("0.00%");
                    break;
                case FileDownloadStatus.progress:
                    btn_bookdetail_tryfree.setText(StringUtils.getHundredPercent(FileDownloader.getImpl().getSoFar(trialId),
                            FileDownloader.getImpl().getTotal(trialId)));
                    break;
                case FileDownloadStatus.paused:
                    btn_bookdetail_tryfree.setText("继续下载");
                    break;
                default:
                    if (bookDetailBean.getTypeId() == 11) {
                        btn_bookdetail_tryfree.setText("阅读体验版");
                    } else {
                        btn_bookdetail_tryfree.setText("免费试读");
                    }
                    break;
            }

            Logs.loge("switch", "downloadStatus=" + downloadStatus);

            switch (downloadStatus) {
                case FileDownloadStatus.progress:
                    btn_bookdetail_readnow.setText(StringUtils.getHundredPercent(FileDownloader.getImpl().getSoFar(downloadId),
                            FileDownloader.getImpl().getTotal(downloadId)));
                    break;
                case FileDownloadStatus.paused:
                    btn_bookdetail_readnow.setText("继续下载");
                    break;
                default:
                    btn_bookdetail_readnow.setText("立即阅读");
                    break;
            }

            // Now that the type name is known, the title bar is rebuilt with the back icon in
            // place of the close icon used in initUI.
            title = bookDetailBean.getTypeName();//初始化title
            initTitle(R.drawable.title_back_selector, bookDetailBean.getTypeName(), false);//再次调整title
            ImageLoaderManager.loadImage(this, bookDetailBean.getThumbnail(), iv_bookdetail_cover, ImageLoaderManager.BITMAP_TYPE_MAGAZINE_PIC);
            shareImgUrl = bookDetailBean.getThumbnail();

            tv_bookdetail_title.setText(bookDetailBean.getName());
            tv_bookdetail_time.setText(bookDetailBean.getPublishDate());
            // Subscription books (type 11) hide the price row and label the buy button for
            // subscribing.
            if (bookDetailBean.getTypeId() == 11) {
                btn_bookdetail_buy.setText("订阅高级版");
                rl_bookdetail_price.setVisibility(View.GONE);
            } else {
                //只有非订阅杂志才显示价格
                btn_bookdetail_buy.setText("购买");
                rl_bookdetail_price.setVisibility(View.VISIBLE);

                // A gold price of 0 shows the free label. Otherwise the price is divided by 100.
                if (bookDetailBean.getPriceGold() == 0) {
                    tv_bookdetail_price.setText("免费");
                } else {
                    tv_bookdetail_price.setText(String.valueOf(bookDetailBean.getPriceGold() / 100));
                }
            }
            DecimalFormat df = new DecimalFormat("0.00");
            // The file size is treated like the chooser's sizes, so 51200 shows "大小 50.00M".
            tv_bookdetail_size.setText("大小 " + df.format(bookDetailBean.getFileSize() / 1024f) + "M");
            // The description is HTML, rendered as styled text.
            Spanned spanned = Html.fromHtml(bookDetailBean.getContent());
            tv_bookdetail_content.setText(spanned);

            // The read button shows when the book needs no check, its effective price is 0, or it
            // is bought. For example, a ucg price of 0 for a user with the discount makes
            // getUserPrice return 0, so read-now shows. setIsBoughtResult repeats this rule.
            if (bookDetailBean.getIsCheck() == 0 || getUserPrice() == 0 || (isBoughtBean != null && isBoughtBean.getResult())) {
                //已购买或者免费，显示立即阅读按钮
                ll_bookdetail_pay_buttons.setVisibility(View.GONE);
                btn_bookdetail_readnow.setVisibility(View.VISIBLE);
            } else {
                //未购买，显示试读与购买按钮
                ll_bookdetail_pay_buttons.setVisibility(View.VISIBLE);
                btn_bookdetail_readnow.setVisibility(View.GONE);

                // With no trial file, the trial button is hidden and the buy button's margins are
                // zeroed so it fills the row alone.
                if (StringUtils.isEmpty(trialUrl)) {
                    btn_bookdetail_tryfree.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn_bookdetail_buy.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    btn_bookdetail_buy.setLayoutParams(layoutParams);
                } else {
                    btn_bookdetail_tryfree.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Utils.showToast(detailBaseBean.getError());
        }
    }

    /**
     * Applies the same read-or-pay rule as setBookDetailResult, using the fresh purchase state.
     * bookDetailBean is set because this request is only sent after the detail loads.
     */
    private void setIsBoughtResult(BaseBean isBoughtBaseBean) {
        if (isBoughtBaseBean.getStatus() == 0) {
            isBoughtBean = JSON.parseObject(isBoughtBaseBean.getData().toString(), IsBoughtBean.class);
            if (bookDetailBean.getIsCheck() == 0 || getUserPrice() == 0 || (isBoughtBean != null && isBoughtBean.getResult())) {
                //已购买或者免费，显示立即阅读按钮
                ll_bookdetail_pay_buttons.setVisibility(View.GONE);
                btn_bookdetail_readnow.setVisibility(View.VISIBLE);
            } else {
                //未购买，显示试读与购买按钮
                ll_bookdetail_pay_buttons.setVisibility(View.VISIBLE);
                btn_bookdetail_readnow.setVisibility(View.GONE);
            }
        } else {
            Utils.showToast(isBoughtBaseBean.getError());
        }
    }

    /**
     * On success it re-checks the purchase state, then takes the same open, pause or start step as
     * the read button. It uses the holder saved from the last read-now click.
     */
    private void setBuyFreeMagazineInBackgroundResult(BaseBean buyBaseBean) {
        if (buyBaseBean.getStatus() == 0) {
            getBookIsBought();//重新判断是否已购买图书
            ResultBean resultBean = JSON.parseObject(buyBaseBean.getData().toString(), ResultBean.class);
            Logs.loge("buyResultBean", "buyResultBean=" + resultBean);
            int status = TasksManager.getImpl().getStatus(downloadId, TasksManager.getFileDownloadPath(context, downloadUrl, param_userId));
            if (TasksManager.getImpl().isDownloaded(status)
                    && TasksManager.getImpl().isExist(downloadId)) {
                Logs.loge("buyResultBean", "isDownloaded isExist");
                goPdfActivity(false);
            } else if (TasksManager.getImpl().isDownloading(status)) {
                Logs.loge("buyResultBean", "pause");
                FileDownloader.getImpl().pause(downloadId);
            } else {
                Logs.loge("buyResultBean", "start" + downloadUrl);
                clickToStartDownload(downloadViewHolder, downloadUrl, 2);//开始下载
            }
        } else {
            Utils.showToast("对不起，该杂志暂时不能查看");
        }
    }

    /**
     * Saves the returned user, then updates the current user, so balance-dependent logic sees the
     * new values.
     */
    private void setUserInfoResult(BaseBean userBaseBean) {
        if (userBaseBean.getStatus() == 0) {
            //获取用户信息
            UserBean userBean = JSON.parseObject(userBaseBean.getData().toString(), UserBean.class);
            Utils.saveProduct(userBean.getUser());
            setUserBean(userBean.getUser());
        } else {
            Utils.showToast(userBaseBean.getError());
        }
    }

    /**
     * This reply signals success with code 200, unlike the status-0 replies elsewhere. Both a
     * failed code and a missing product give the same toast.
     */
    private void setUserSubscribeProductResult(BaseBean headlineBaseBean) {
        if (headlineBaseBean.getCode() == 200) {
            MySubscribeBean mySubscribeBean = JSON.parseObject(headlineBaseBean.getData().toString(), MySubscribeBean.class);
            if (mySubscribeBean.getProduct() != null) {
                DialogUtils.showSubscribeDialog(this, mySubscribeBean.getProduct(), new BuyCallBack() {
                    @Override
                    public void back(Object object) {
                        getBookIsBought();//更新是否可以购买图书
                        getUserInfo();//更新余额
                        getUserShelf();//更新用户是否能够免费购买
                    }
                });
            } else {
                Utils.showToast("暂时无法订阅");//订阅模块出现问题
            }
        } else {
            Utils.showToast("暂时无法订阅");//订阅模块出现问题
        }
    }

    /**
     * Caches the raw reply string as received, or an empty string on failure, which onCreate then
     * skips. getUserBean is non-null because the request is only sent for a logged-in user.
     */
    private void setUserShelf(String result) {
        MagazineListBean bean = JSON.parseObject(result, MagazineListBean.class);
        if (bean.getStatus() == 0) {//成功
            BaseApplication.set(getUserBean()
                    .getId() + "_shlef", result);
        } else {//失败
            BaseApplication.set(getUserBean().getId() + "_shlef", "");
        }
    }

    //获取价格
    private float getUserPrice() {
        // The member price counts only when the user enjoys the discount. Otherwise it falls back
        // to the gold price divided by 100, and with no detail loaded it returns 0.
        if (bookDetailBean != null) {
            if (bookDetailBean.getUcg_price() != null && bookDetailBean.getUcg_price() >= 0 && bookDetailBean.getUser_enjoy_discount()) {
                return bookDetailBean.getUcg_price() / 100f;
            } else if (bookDetailBean.getUgp_price() != null && bookDetailBean.getUgp_price() >= 0 && bookDetailBean.getUser_enjoy_discount()) {
                return bookDetailBean.getUgp_price() / 100f;
            } else {
                return bookDetailBean.getPriceGold() / 100;
            }
        }
        return 0f;
    }

    /**
     * Holds the activity weakly so a pending reply does not keep a destroyed activity alive.
     * Replies arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<BookDetailActivity> weakReference;

        MyHandler(BookDetailActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BookDetailActivity activity = weakReference.get();
            if (activity != null) {
                // Any reply ends the progress dialog before dispatching, including codes not
                // listed below.
                DialogUtils.dismissDialog();
                switch (msg.what) {
                    case 1://图书详情
                        BaseBean detailBaseBean = JSON.parseObject(msg.obj.toString(), BaseBean.class);
                        Logs.loge("handleMessage", "detailBaseBean=" + msg.obj.toString());
                        activity.setBookDetailResult(detailBaseBean);
                        break;
                    case 2://是否已购买该书
                        BaseBean isBoughtBaseBean = JSON.parseObject(msg.obj.toString(), BaseBean.class);
                        activity.setIsBoughtResult(isBoughtBaseBean);
                        break;
                    case 3://在后台购买免费杂志
                        BaseBean buyBaseBean = JSON.parseObject(msg.obj.toString(), BaseBean.class);
                        activity.setBuyFreeMagazineInBackgroundResult(buyBaseBean);
                        break;
                    case 4:
                        BaseBean userBaseBean = JSON.parseObject(msg.obj.toString(), BaseBean.class);
                        activity.setUserInfoResult(userBaseBean);
                        break;
                    case 5://存储用户书架
                        activity.setUserShelf(msg.obj.toString());
                        break;
                    case 6:
                        BaseBean subscribeProductBaseBean = JSON.parseObject(msg.obj.toString(), BaseBean.class);
                        activity.setSubscribeProductResult(subscribeProductBaseBean);
                        break;
                    case 11:
                        BaseBean headlineBaseBean = JSON.parseObject(msg.obj.toString(), BaseBean.class);
                        activity.setUserSubscribeProductResult(headlineBaseBean);
                        break;
                    // These three codes go to tokenErrorAction with the code unchanged.
                    case 1000101:
                        activity.tokenErrorAction(activity, 1000101);
                        break;
                    case 1000102:
                        activity.tokenErrorAction(activity, 1000102);
                        break;
                    case 1000103:
                        activity.tokenErrorAction(activity, 1000103);
                        break;
                }
            }
        }
    }

    /**
     * One listener serves every task this class starts. Each task's holder is stored as its tag.
     */
    private FileDownloadListener taskDownloadListener = new FileDownloadSampleListener() {

        // A holder can be rebound to another id, for example after choosing a different edition.
        // Callbacks from a task whose id no longer matches return null and do not touch the view.
        private MyTaskViewHolder checkCurrentHolder(final BaseDownloadTask task) {
            final MyTaskViewHolder tag = (MyTaskViewHolder) task.getTag();
            if (tag.id != task.getId()) {
                return null;
            }

            return tag;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);

            final MyTaskViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updatePending();
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);

            final MyTaskViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updateDownloading(soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);

            final MyTaskViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            // On error the holder shows it, and both the holder binding and the database record
            // are removed, so the next click starts over.
            tag.updateError(e);
            TasksManager.getImpl().removeTaskForViewHolder(task.getId());//删除id对应的ViewHolder
            TasksManager.getImpl().removeTaskToDb(task.getId());//删除DownloadTask的数据库
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);

            final MyTaskViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updatePaused();
            // Pausing unbinds the holder but keeps the database record, so the task can resume
            // later.
            TasksManager.getImpl().removeTaskForViewHolder(task.getId());
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);

            // The file is decrypted before the holder check, so it happens even when no current
            // holder matches.
            FileAesEncrypt.decryptFile(TasksManager.getImpl().getbyId(task.getId()).getPath());//下载完成后解密文件
            final MyTaskViewHolder tag = checkCurrentHolder(task);
            if (tag == null) {
                return;
            }

            tag.updateDownloaded();
            // Once finished, the holder binding is dropped. Later clicks find the completed status
            // through TasksManager instead.
            TasksManager.getImpl().removeTaskForViewHolder(task.getId());
        }
    };

}
