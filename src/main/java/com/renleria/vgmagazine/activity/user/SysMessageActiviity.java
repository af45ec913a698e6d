/*
 * Shows the signed-in user's messages in a grid that refreshes on pull-down and loads further
 * pages as the user scrolls. On start, if there is a connection, it sends a read-status request
 * and asks for page 1. Each request is a POST carrying an AES-encrypted user id, and its reply
 * comes back through MyHandler keyed by request code. The page and totalPage counters are shared
 * by the refresh handler, the load-more handler and setSysMsgResult. Refresh resets page to 1,
 * load-more advances it until it equals totalPage, and results for page 1 replace the list while
 * later pages are appended.
 */
package com.renleria.vgmagazine.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.setting.SysMessageBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.MyLoadMoreFooterView;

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

public class SysMessageActiviity extends BaseActivity{
    private PtrFrameLayout mPtrFrameLayout;
    private GridViewWithHeaderAndFooter mGridView;
    private LoadMoreGridViewContainer loadMoreContainer;
    /**
     * 消息的handler
     */
    MyHandler handler;
    /**
     * Backing list for the adapter; setSysMsgResult clears it when page is 1 and appends to it
     * otherwise.
     */
    private List<SysMessageBean> sysmessagelist = new ArrayList<>();
    /**
     * 消息的当前请求页
     */
    private int page = 1;

    /**
     * 消息总页数
     */
    private int totalPage = 1;



    /**
     * 消息列表的Adapter
     */
    private BaseAdapter sysmessageAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return sysmessagelist.size();
        }

        @Override
        public Object getItem(int position) {
            return sysmessagelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View inflateView = LayoutInflater.from(SysMessageActiviity.this).inflate(R.layout.item_sysmessage, null);
            TextView sysmessage_time = (TextView) inflateView.findViewById(R.id.tv_sysmessagetime);
            ImageView iv_speaker = (ImageView) inflateView.findViewById(R.id.iv_speaker);
            TextView sysmessage_content = (TextView) inflateView.findViewById(R.id.tv_sysmessagecontent);
            SysMessageBean sysMessageBean = sysmessagelist.get(position);
            sysmessage_time.setText(sysMessageBean.getPublishTime());
            sysmessage_content.setText(sysMessageBean.getContent());
            // Each row shows the publish time and the content; type 3 gets the icon_noice image
            // and every other type gets icon_attention.
            if (sysMessageBean.getType() == 3) {
                iv_speaker.setImageDrawable(getResources().getDrawable(R.mipmap.icon_noice));

            } else {
                iv_speaker.setImageDrawable(getResources().getDrawable(R.mipmap.icon_attention));
            }
            return inflateView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sysmessage);
        handler = new MyHandler(this);
        context = this;
        initUI();
        // Without a connection no request is made and the empty view is shown. With one, the
        // read-status and page-1 requests are sent and the empty view is hidden before any reply
        // arrives.
        if (TDevice.hasInternet()) {
            isRead();
            // Passing true skips autoRefresh, so the first load does not go through the
            // pull-to-refresh handler.
            getMyMessageList(true);
            rl_empty.setVisibility(View.GONE);
        } else {
            Utils.showToast(getString(R.string.no_network));
            rl_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化ui
     */
    private void initUI() {
        initTitle(R.drawable.title_back_selector, "我的消息", false);
        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_grid_view_ptr_frame);
        // Keeps the refresh header visible for at least 1000 ms.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the grid can no longer scroll upward.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down resets to page 1 and reloads, so setSysMsgResult clears the list
                // before adding the new rows.
                mPtrFrameLayout.refreshComplete();
                page = 1;
                getMyMessageList(false);
            }
        });
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.load_more_grid_view);
        loadMoreContainer =
                (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
        // The next page loads automatically when the grid reaches its end; the footer starts
        // hidden and serves as both the load-more view and its UI handler.
        loadMoreContainer.setAutoLoadMore(true);
        MyLoadMoreFooterView footerView = new MyLoadMoreFooterView(SysMessageActiviity.this, MyLoadMoreFooterView.FOOTER_MESSAGE_TYPE);
        footerView.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(footerView);
        loadMoreContainer.setLoadMoreUIHandler(footerView);
        mGridView.setAdapter(sysmessageAdapter);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Example: with totalPage 3, reaching the end on page 1 requests page 2, then page
                // 3; on page 3 only the last-page toast appears. Because totalPage starts at 1, no
                // further page is requested before the first reply sets it.
                if (totalPage == page) {
                    mPtrFrameLayout.refreshComplete();
                    Utils.showToast("已经是最后一页了");
                }else{
                    page++;
                    // Not through autoRefresh, whose refresh handler would reset the page to 1.
                    getMyMessageList(true);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * 请求消息的已读状态
     */
    private void isRead() {
        // Skipped when no user is signed in; the reply, request code 2, is only logged by
        // MyHandler.
        if (getUserBean() != null) {
            Map<String, String> params = new TreeMap<>();
            params.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
            NetDaoOkHttp.post(API.IS_MESSAGE_READ, params, handler, 2, true, false);
        }
    }

    /**
     * 显示请求数据
     */
    public void getMyMessageList(boolean isFirst) {

        if (getUserBean() != null) {
            // Only callers passing false trigger autoRefresh here, while onCreate and the
            // load-more path pass true.
            if (!isFirst) {
                mPtrFrameLayout.autoRefresh();
            }
            Map<String, String> params = new TreeMap<>();
            params.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
            // The page parameter is sent from the current counter, so callers must set page before
            // calling; TreeMap keeps the parameters in key order.
            params.put("page", String.valueOf(page));
            NetDaoOkHttp.post(API.USER_MESSAGE_LIST, params, handler, 1, true, false);

        } else {
            // Without a signed-in user, a login prompt is shown instead of sending a request.
            DialogUtils.showLoginDialog(this, "查看消息");
        }

    }

    /**
     * 设置用户所有的消息
     */
    private void setSysMsgResult(BaseBean bean) {
        // The refresh header is closed whatever the reply status is.
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.refreshComplete();
        }
        // totalPage is taken from the reply before the status is checked.
        totalPage = bean.getTotalPage();
        if (bean.getStatus() == 0) {
            List<SysMessageBean> sysmsglist = JSON.parseArray(bean.getData().toString(), SysMessageBean.class);
            if (page == 1) {
                sysmessagelist.clear();
            }
            sysmessagelist.addAll(sysmsglist);
            // An empty page reports an empty result, reaching totalPage reports no more pages, and
            // otherwise more pages remain. Example: page 2 of 3 with rows gives (false, true), and
            // page 3 of 3 gives (false, false).
            if (sysmsglist.size() == 0) {
                loadMoreContainer.loadMoreFinish(true, false);
            } else if (page == totalPage) {
                loadMoreContainer.loadMoreFinish(false, false);
            } else {
                loadMoreContainer.loadMoreFinish(false, true);
            }
            sysmessageAdapter.notifyDataSetChanged();
        } else {
            Utils.showToast(bean.getError());
        }
    }


    /**
     * Uses the same weak-reference pattern as other screens; every reply dismisses the dialog
     * before being dispatched by request code.
     */
    private static class MyHandler extends Handler {
        WeakReference<SysMessageActiviity> weakReference;

        public MyHandler(SysMessageActiviity sysmessage) {
            weakReference = new WeakReference<SysMessageActiviity>(sysmessage);

        }

        @Override
        public void handleMessage(Message msg) {
            SysMessageActiviity sysMessageActiviity = weakReference.get();
            if (sysMessageActiviity != null) {

                DialogUtils.dismissDialog();
                switch (msg.what) {
                    // A failed connection also closes the refresh header, because setSysMsgResult,
                    // which normally closes it, is not reached.
                    case 0:
                        Utils.showToast("服务器连接失败");
                        if (sysMessageActiviity.mPtrFrameLayout != null) {
                            sysMessageActiviity.mPtrFrameLayout.refreshComplete();
                        }
                        break;

                    case 1://获取用户消息列表
                        // msg.obj holds the response text parsed into a BaseBean, whose data field
                        // setSysMsgResult parses again as a list of messages.
                        BaseBean sysMsgBean= JSON.parseObject(msg.obj.toString(), BaseBean.class);
                        sysMessageActiviity.setSysMsgResult(sysMsgBean);

                        break;
                    case 2:
                        Logs.loge("isread", (String) msg.obj);
                        break;
                    // Codes 1000101 to 1000103 are each passed unchanged to tokenErrorAction.
                    case 1000101:
                        sysMessageActiviity.tokenErrorAction(sysMessageActiviity, msg.what);
                        break;
                    case 1000102:
                        sysMessageActiviity.tokenErrorAction(sysMessageActiviity, msg.what);
                        break;
                    case 1000103:
                        sysMessageActiviity.tokenErrorAction(sysMessageActiviity, msg.what);
                        break;
                }
            }
        }
    }


}
