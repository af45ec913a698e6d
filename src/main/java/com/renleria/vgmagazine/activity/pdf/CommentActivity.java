/*
 * Shows the comments on one magazine page and lets a logged-in user post a new one. onCreate reads
 * bookId and bookPage from the intent extras and, when online, loads page 1 through refreshPage.
 * Pull-to-refresh reloads page 1, and scrolling to the end loads the next page. Each request is
 * given handler and a code, 1 for the list and 2 for a post, which MyHandler matches to
 * setCommentListResult or setCommentResult. commentList, commentPage and totalCommentPage are
 * shared by these paths, and the adapter draws its rows straight from commentList.
 */
package com.renleria.vgmagazine.activity.pdf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.CommentListItemBean;
import com.renleria.vgmagazine.bean.ResultBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.ImageLoaderManager;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.CircleImageView;
import com.renleria.vgmagazine.widget.MyLoadMoreFooterView;
import com.renleria.vgmagazine.widget.PostDialog;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommentActivity extends BaseActivity {

    /**
     * Receives request results; it is created in onCreate before any request can be sent.
     */
    MyHandler handler;

    /**
     * Both come from the intent extras and stay 0 when there are none; bookId is sent as
     * magazineId with every request, bookPage only with a new comment.
     */
    int bookId;
    int bookPage;

    /**
     * Static and holding the activity only weakly, so a queued message does not keep a closed
     * activity in memory; messages that arrive after it is collected are dropped at the null
     * check.
     */
    private static class MyHandler extends Handler {
        WeakReference<CommentActivity> weakReference;

        public MyHandler(CommentActivity activity) {
            weakReference = new WeakReference<CommentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentActivity theActivity = weakReference.get();
            if (theActivity == null) {
                return;
            }
            // Code 0 ends any refresh spinner and rolls back a load-more page; codes 1 and 2 carry
            // the response text in msg.obj, parsed as a BaseBean; the codes 1000101 to 1000103 are
            // handed to tokenErrorAction unchanged.
            switch (msg.what) {
                case 0:
                    Utils.showToast("服务器连接失败");
                    if (theActivity.mPtrFrameLayout != null) {
                        theActivity.mPtrFrameLayout.refreshComplete();
                    }
                    theActivity.undoLoadMore();
                    break;
                case 1:
                    theActivity.setCommentListResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                    break;
                case 2:
                    theActivity.setCommentResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                    break;
                case 1000101:
                    theActivity.tokenErrorAction(theActivity, 1000101);
                    break;
                case 1000102:
                    theActivity.tokenErrorAction(theActivity, 1000102);
                    break;
                case 1000103:
                    theActivity.tokenErrorAction(theActivity, 1000103);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_comment);

        // Must exist before refreshPage runs below, since every request is given this handler.
        handler = new MyHandler(this);

        // initUI runs before the extras are read, but it only wires views and sends nothing, so
        // bookId is set before the first request.
        initUI();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bookPage = bundle.getInt("bookPage");
            bookId = bundle.getInt("bookId");
        }

        // Offline, only the empty view is shown and no request goes out; a later pull-to-refresh
        // can still load.
        if (TDevice.hasInternet()) {
            rl_empty.setVisibility(View.GONE);
            refreshPage(false);
        } else {
            rl_empty.setVisibility(View.VISIBLE);
        }
    }

    private GridViewWithHeaderAndFooter mGridView;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreGridViewContainer loadMoreContainer;

    PostDialog postDialog;


    private void initUI() {
        initTitle(R.drawable.title_back_selector, "评论", false);
        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_grid_view_ptr_frame);
        // Keeps the refresh header showing for at least 1000 ms.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                // Refresh may start only when the grid is scrolled to its top, checked against
                // mGridView rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, mGridView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // The spinner is dismissed at once, and refreshPage(false) asks for page 1 once, so
                // setCommentListResult clears the list instead of appending to it.
                mPtrFrameLayout.refreshComplete();
                commentPage = 1;
                refreshPage(false);
            }
        });


        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.load_more_grid_view);
        loadMoreContainer = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
        // With auto load on, onLoadMore fires when the grid's end is reached; the footer starts
        // hidden.
        loadMoreContainer.setAutoLoadMore(true);
        MyLoadMoreFooterView footerView = new MyLoadMoreFooterView(this, MyLoadMoreFooterView.FOOTER_COMMENT_TYPE);
        footerView.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(footerView);
        loadMoreContainer.setLoadMoreUIHandler(footerView);

        // commentAdapter is set by a field initializer, so it already exists when initUI runs from
        // onCreate.
        mGridView.setAdapter(commentAdapter);

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Example: with totalCommentPage 3, a scroll on page 2 asks for page 3, and a
                // further scroll on page 3 only shows the last-page toast.
                if (totalCommentPage == commentPage) {
                    mPtrFrameLayout.refreshComplete();
                    Utils.showToast("已经是最后一页了");
                } else {
                    // The page number is increased before the request and rolled back on failure
                    // (undoLoadMore), so the next scroll asks for that page again.
                    commentPage++;
                    refreshPage(true);
                }
            }
        });


        ((RelativeLayout) findViewById(R.id.rl_talk_reply)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in gets the login dialog instead of the post dialog;
                // the send button checks the same again.
                if (getUserBean() == null) {
                    DialogUtils.showLoginDialog(CommentActivity.this, "跟帖");
                } else {
                    showPostDialog();
                }
            }
        });
    }


    /**
     * A new PostDialog is built on every call, so text typed earlier is not kept.
     */
    private void showPostDialog() {
        initDialog();
        postDialog.show();
        // The width is set through the window attributes after show(), making the dialog span the
        // screen at the bottom edge chosen in initDialog.
        WindowManager.LayoutParams p = postDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        postDialog.getWindow().setAttributes(p);
    }

    private void initDialog() {
        postDialog = new PostDialog(this, R.style.MyDialogStyle);
        postDialog.setCancelable(true);
        postDialog.setCanceledOnTouchOutside(true);
        postDialog.getWindow().setGravity(Gravity.BOTTOM);
        postDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the send button is handled; other clicks passed from the dialog do nothing
                // here.
                switch (v.getId()) {
                    case R.id.tv_send:
                        if (getUserBean() == null) {
                            DialogUtils.showLoginDialog(CommentActivity.this, "回复");
                        } else {
                            String content = CommentActivity.this.postDialog.getText();
                            if (StringUtils.isEmpty(content)) {
                                Utils.showToast("内容不能为空");
                            } else {
                                // The dialog closes as soon as the request is sent, before its
                                // result reaches setCommentResult.
                                comment(content);
                                CommentActivity.this.postDialog.dismiss();
                            }
                        }
                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * commentPage is 1-based and holds the page last asked for; totalCommentPage is replaced by
     * each list response and starts at 1, so before the first answer onLoadMore treats page 1 as
     * the last.
     */
    List<CommentListItemBean> commentList = new ArrayList<>();
    int commentPage = 1;
    int totalCommentPage = 1;

    private BaseAdapter commentAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no id of their own, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new item_reply row and fills it from commentList at that
            // position; convertView is not reused.
            LayoutInflater inflater = LayoutInflater.from(CommentActivity.this);
            View view = inflater.inflate(R.layout.item_reply, null);
            TextView author = (TextView) view.findViewById(R.id.tv_author);
            TextView time = (TextView) view.findViewById(R.id.tv_time);
            TextView content = (TextView) view.findViewById(R.id.tv_content);
            CircleImageView avatar = (CircleImageView) view.findViewById(R.id.civ_reply_head);

            author.setText(commentList.get(position).getNickName());
            time.setText(StringUtils.friendly_time(commentList.get(position).getTime()));
            content.setText(commentList.get(position).getContent());

            ImageLoaderManager.loadImage(CommentActivity.this, (commentList.get(position).getUserThumbnail()), avatar, ImageLoaderManager.BITMAP_TYPE_USERHEAD);

            return view;
        }
    };


    //获取评论
    private void refreshPage(boolean mIsLoadMore) {
        // Any call that is not a load-more starts again from page 1, which also makes
        // setCommentListResult replace the list instead of appending.
        if (!mIsLoadMore) {
            commentPage = 1;
        }
        if (TDevice.hasInternet()) {
            // TreeMap keeps the parameters sorted by key; index carries the 1-based page number.
            Map<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("index", String.valueOf(commentPage));
            paramsMap.put("magazineId", String.valueOf(bookId));
            // Code 1 is the value MyHandler routes to setCommentListResult.
            NetDaoOkHttp.post(API.COMMENTLIST, paramsMap, handler, 1, false, false);
        } else {
            Utils.showToast(context.getResources().getString(R.string.error_view_network_error_click_to_refresh));
        }
    }

    //评论
    public void comment(String content) {
        if (TDevice.hasInternet()) {
            Map<String, String> paramsMap = new TreeMap<>();
            // getUserBean() must be non-null here, which both callers check first; the user id is
            // encrypted with AESOperator while the other fields go as plain text.
            paramsMap.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
            paramsMap.put("magazineId", String.valueOf(bookId));
            paramsMap.put("magazinePage", String.valueOf(bookPage));
            paramsMap.put("content", content);
            // Code 2 is the value MyHandler routes to setCommentResult.
            NetDaoOkHttp.post(API.COMMENT, paramsMap, handler, 2, true, false);
        } else {
            DialogUtils.dismissDialog();
            Utils.showToast(getResources().getString(R.string.error_view_network_error_click_to_refresh));
        }
    }


    private void setCommentListResult(BaseBean bean) {
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.refreshComplete();
        }

        // totalCommentPage is taken from the response before the status check, so an error answer
        // updates it too.
        totalCommentPage = bean.getTotalPage();
        if (bean.getStatus() == 0) {

            mPtrFrameLayout.setVisibility(View.VISIBLE);
            List<CommentListItemBean> list = JSON.parseArray(bean.getData().toString(), CommentListItemBean.class);
            // Page 1 replaces the list and any later page is appended; example: 10 shown, page 2
            // brings 10 more, 20 shown.
            if (commentPage == 1) {
                commentList.clear();
            }
            commentList.addAll(list);

            // loadMoreFinish gets (empty, hasMore): no comments at all gives (true, false), the
            // last page (false, false) and any other page (false, true), so with totalCommentPage
            // 3 page 2 keeps auto-load on and page 3 stops it.
            if (commentList.size() == 0) {
                loadMoreContainer.loadMoreFinish(true, false);
            } else {
                if (commentPage == totalCommentPage) {
                    loadMoreContainer.loadMoreFinish(false, false);
                } else {
                    loadMoreContainer.loadMoreFinish(false, true);
                }
            }
            commentAdapter.notifyDataSetChanged();
        } else {
            Utils.showToast(bean.getError());
            // An error answer also rolls back a load-more page so the next scroll asks for it
            // again.
            undoLoadMore();
        }
    }

    /** A failed load-more gives back the page it stepped to, so the next one asks for it again. */
    private void undoLoadMore() {
        // On page 1 there is nothing to roll back, and the footer is left as it is.
        if (commentPage > 1) {
            commentPage--;
            loadMoreContainer.loadMoreFinish(false, true);
        }
    }

    private void setCommentResult(BaseBean bean) {
        // After a successful post the list reloads from page 1 through refreshPage(false).
        if (bean.getStatus() == 0) {
            // The data of a successful answer is parsed as a ResultBean, and its message is shown.
            ResultBean resultBean = JSON.parseObject(bean.getData().toString(), ResultBean.class);
            Utils.showToast(resultBean.getMessage());
            refreshPage(false);
        } else {
            Utils.showToast(bean.getError());
        }
    }


}
