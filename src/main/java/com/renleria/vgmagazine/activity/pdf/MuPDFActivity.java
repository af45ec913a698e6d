package com.renleria.vgmagazine.activity.pdf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdfdemo.MuPDFCore;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.CommentCountBean;
import com.renleria.vgmagazine.bean.VideoBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.ShareDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The magazine reader: renders the downloaded PDF one page at a time through the PDF core, with the
 * page number, previous/next, comments, the videos, sharing and, for a trial, the way to buy.
 */
public class MuPDFActivity extends BaseActivity {

    public static String BUNDLE_ISFROM_DETAIL = "isFromDetail";
    public static String BUNDLE_PATH = "path";
    public static String BUNDLE_FILENAME = "fileName";
    public static String BUNDLE_ISTRAIL = "isTrail";
    public static String BUNDLE_ISSN = "issn";
    public static String BUNDLE_TYPEID = "typeId";
    public static String BUNDLE_BOOKID = "bookId";
    public static String BUNDLE_THUMBNAIL = "thumbnail";
    public static String BUNDLE_DECRIPTION = "description";

    boolean isFromDetail;
    boolean isTrial;
    String fileName;
    String thumbnail;
    String description;
    int bookId;

    MuPDFCore core;
    int pageCount;
    int currentPage;
    ArrayList<VideoBean> videoList;
    MyHandler handler;
    ThreadPerTaskExecutor executor = new ThreadPerTaskExecutor();

    ImageView iv_reader_page;
    TextView tv_reader_pagenum, tv_reader_prev, tv_reader_next, tv_reader_comment, tv_reader_video, tv_reader_buy;

    /** what 1 is a rendered page (arg1 its index), 2 the comment count, 3 the video list. */
    private static class MyHandler extends Handler {
        WeakReference<MuPDFActivity> weakReference;

        MyHandler(MuPDFActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MuPDFActivity theActivity = weakReference.get();
            if (theActivity == null || theActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Logs.loge("MuPDFActivity", "server connection failed");
                    break;
                case 1:
                    if (msg.arg1 == theActivity.currentPage) {
                        theActivity.iv_reader_page.setImageBitmap((Bitmap) msg.obj);
                    }
                    break;
                case 2:
                    theActivity.setCommentCountResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                    break;
                case 3:
                    theActivity.setVideoListResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reader);
        // Both callers leave their progress dialog up until the reader is here.
        DialogUtils.dismissDialog();
        handler = new MyHandler(this);

        Bundle bundle = getIntent().getExtras();
        String path = null;
        if (bundle != null) {
            isFromDetail = bundle.getBoolean(BUNDLE_ISFROM_DETAIL);
            path = bundle.getString(BUNDLE_PATH);
            fileName = bundle.getString(BUNDLE_FILENAME);
            isTrial = bundle.getBoolean(BUNDLE_ISTRAIL);
            bookId = bundle.getInt(BUNDLE_BOOKID);
            thumbnail = bundle.getString(BUNDLE_THUMBNAIL);
            description = bundle.getString(BUNDLE_DECRIPTION);
        }
        initUI();
        try {
            core = new MuPDFCore(this, path);
            pageCount = core.countPages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pageCount == 0) {
            Utils.showToast("无法打开该杂志");
            finish();
            return;
        }
        showPage(0);
        getVideoList();
    }

    private void initUI() {
        initTitle(R.drawable.title_back_selector, fileName, false);
        Drawable draw_share = getResources().getDrawable(R.drawable.btn_share_selector);
        tv_layoutright = findViewById(R.id.tv_layoutright);
        tv_layoutright.setCompoundDrawablesWithIntrinsicBounds(draw_share, null, null, null);
        tv_layoutright.setOnClickListener(this);

        iv_reader_page = findViewById(R.id.iv_reader_page);
        tv_reader_pagenum = findViewById(R.id.tv_reader_pagenum);
        tv_reader_prev = findViewById(R.id.tv_reader_prev);
        tv_reader_next = findViewById(R.id.tv_reader_next);
        tv_reader_comment = findViewById(R.id.tv_reader_comment);
        tv_reader_video = findViewById(R.id.tv_reader_video);
        tv_reader_buy = findViewById(R.id.tv_reader_buy);
        tv_reader_prev.setOnClickListener(this);
        tv_reader_next.setOnClickListener(this);
        tv_reader_comment.setOnClickListener(this);
        tv_reader_video.setOnClickListener(this);
        tv_reader_buy.setOnClickListener(this);
        tv_reader_buy.setVisibility(isTrial ? View.VISIBLE : View.GONE);
    }

    /** Shows the page number at once and renders the page, as wide as the screen, on its own thread. */
    private void showPage(final int page) {
        currentPage = page;
        tv_reader_pagenum.setText((page + 1) + "/" + pageCount);
        tv_reader_prev.setEnabled(page > 0);
        tv_reader_next.setEnabled(page < pageCount - 1);
        final int width = getResources().getDisplayMetrics().widthPixels;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PointF size = core.getPageSize(page);
                    Bitmap bm = Bitmap.createBitmap(width, Math.max(1, (int) (width * size.y / size.x)), Bitmap.Config.ARGB_8888);
                    core.drawPage(bm, page);
                    handler.obtainMessage(1, page, 0, bm).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on return, since the comment screen may have added one.
        getCommentCount();
    }

    private void getCommentCount() {
        Map<String, String> map = new TreeMap<>();
        map.put("magazineId", String.valueOf(bookId));
        NetDaoOkHttp.post(API.COMMENT_COUNT, map, handler, 2, false, false);
    }

    private void getVideoList() {
        Map<String, String> map = new TreeMap<>();
        map.put("magazineId", String.valueOf(bookId));
        NetDaoOkHttp.post(API.BOOK_VIDEOLIST, map, handler, 3, false, false);
    }

    private void setCommentCountResult(BaseBean bean) {
        if (bean.getStatus() == 0) {
            CommentCountBean countBean = JSON.parseObject(bean.getData().toString(), CommentCountBean.class);
            tv_reader_comment.setText(getString(R.string.reader_comment) + " " + countBean.getMessage());
        }
    }

    /** The video button shows only when the issue has videos. */
    private void setVideoListResult(BaseBean bean) {
        if (bean.getStatus() == 0 && bean.getData() != null) {
            videoList = new ArrayList<>(JSON.parseArray(bean.getData().toString(), VideoBean.class));
            tv_reader_video.setVisibility(videoList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reader_prev:
                if (currentPage > 0) {
                    showPage(currentPage - 1);
                }
                break;
            case R.id.tv_reader_next:
                if (currentPage < pageCount - 1) {
                    showPage(currentPage + 1);
                }
                break;
            case R.id.tv_reader_comment:
                Intent comment = new Intent(this, CommentActivity.class);
                comment.putExtra("bookId", bookId);
                comment.putExtra("bookPage", currentPage + 1);
                startActivity(comment);
                break;
            case R.id.tv_reader_video:
                Intent video = new Intent(this, VideoListActivity.class);
                video.putExtra(VideoListActivity.BUNDLE_VIDEOLIST, videoList);
                startActivity(video);
                break;
            case R.id.tv_reader_buy:
                // Opened from the detail page, that page (below this one) is the way to buy.
                if (isFromDetail) {
                    finish();
                } else {
                    Intent detail = new Intent(this, BookDetailActivity.class);
                    detail.putExtra(BookDetailActivity.BUNDLE_BOOK_ID, bookId);
                    detail.putExtra(BookDetailActivity.BUNDLE_ISFROM_TRAIL_DETAIL, true);
                    startActivity(detail);
                }
                break;
            case R.id.tv_layoutright:
                share();
                break;
        }
    }

    private void share() {
        String text = TextUtils.isEmpty(description) ? getString(R.string.about_ucg) : Html.fromHtml(description).toString().trim();
        ShareDialog shareDialog = new ShareDialog(this, "我在ZineHub看《" + fileName + "》，天下玩友是一家 zinehub x playpress", text, AppConfig.ACTION_URL, thumbnail, false, BookDetailActivity.SHARE_TOASTS);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (core != null) {
            core.onDestroy();
        }
        super.onDestroy();
    }
}
