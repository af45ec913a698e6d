/*
 * Shows the signed-in user's redemption-code history in a ListView with pull-to-refresh and
 * automatic load-more. Each request posts the user id, the page and a page size of 18 to
 * API.EXCHANGE_HISTORY. The reply reaches a static MyHandler, which ends the refresh animation and
 * hands a success body to setListResult. mCurrentPage is the shared state: a refresh resets it to
 * 1, page 1 replaces the list, later pages are appended, and each successful reply moves it up by
 * one. With no user, no request is made and a login dialog is shown.
 */
package com.renleria.vgmagazine.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.base.BaseFragment;
import com.renleria.vgmagazine.bean.exchange.ExchangeBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.ImageLoaderManager;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.MyLoadMoreFooterView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 兑换码列表
 *
 */
public class MyExchangeListFragment extends BaseFragment {

    private static String TAG = "MyExchangeListFragment";

    private List<ExchangeBean> list = new ArrayList<>();
    private ListView mListView;
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Next page to ask for, counted from 1. It only advances on a successful reply, so a failed
     * request asks for the same page again.
     */
    private int mCurrentPage = 1;
    private LoadMoreListViewContainer loadMoreContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_subscription;
    }

    @Override
    protected void initView(View view) {
        ((TextView)view.findViewById(R.id.tv_empty)).setText("加载失败");

        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh header stays visible for at least 1000 ms, even when the reply comes sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when mListView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Going back to page 1 makes the next reply replace the list rather than extend
                // it.
                mCurrentPage = 1;
                getExchangeHistory();
            }
        });
        mListView = (ListView) view.findViewById(R.id.load_more_small_image_list_view);
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        // enable auto load more
        loadMoreContainer.setAutoLoadMore(true);
        // The footer starts hidden and serves as both the load-more view and its UI handler.
        MyLoadMoreFooterView footer = new MyLoadMoreFooterView(context, MyLoadMoreFooterView.FOOTER_EXCHANGE_TYPE);
        footer.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(footer);
        loadMoreContainer.setLoadMoreUIHandler(footer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                Logs.loge("onLoadMore", "onLoadMore");
                getExchangeHistory();
            }
        });
        // The adapter was built in the instance initializer during construction, so it is never
        // null here.
        mListView.setAdapter(exchangeHistoryAdapter);
    }

    @Override
    protected void initLoad() {
        getExchangeHistory();
    }

    private BaseAdapter exchangeHistoryAdapter;
    {
        exchangeHistoryAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int i) {
                return list.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = LayoutInflater.from(context).inflate(R.layout.item_exchange_history, null);
                ImageView iv_exchange_cover = (ImageView) view.findViewById(R.id.iv_exchange_cover);
                TextView tv_exchange_title = (TextView) view.findViewById(R.id.tv_exchange_title);
                TextView tv_exchange_code = (TextView) view.findViewById(R.id.tv_exchange_code);
                TextView tv_exchange_date = (TextView) view.findViewById(R.id.tv_exchange_date);
                ExchangeBean exchangeBean = list.get(i);
                // Type 1 fills the row from the linked book and type 2 from the linked product.
                // Any other type leaves the cover and title as the layout inflated them.
                if (exchangeBean.getExchange_type() == 1) {
                    ImageLoaderManager.loadImage(context, exchangeBean.getExchange_book().getThumbnail(), iv_exchange_cover, ImageLoaderManager.BITMAP_TYPE_MAGAZINE_PIC);
                    tv_exchange_title.setText(exchangeBean.getExchange_book().getName());
                } else if (exchangeBean.getExchange_type() == 2) {
                    ImageLoaderManager.loadImage(context, exchangeBean.getExchange_product().getCover(), iv_exchange_cover, ImageLoaderManager.BITMAP_TYPE_PRODUCT);
                    tv_exchange_title.setText(exchangeBean.getExchange_product().getTitle());
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                String code_str = "兑换码：";
                builder.append(code_str);
                builder.append(exchangeBean.getExchange_code());
                ForegroundColorSpan orangeSpan = new ForegroundColorSpan(getResources().getColor(R.color.orange));
                // The span runs from the end of the prefix to the end of the text, so only the
                // code is orange: with the 4-character prefix and code "AB12" it covers indexes 4
                // to 8.
                builder.setSpan(orangeSpan, code_str.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_exchange_code.setText(builder);
                tv_exchange_date.setText(exchangeBean.getExchange_date());
                return view;
            }
        };
    }
    private void getExchangeHistory() {
        if (BaseApplication.getInstance().getUser_2() != null) {
            Map<String, String> params = new TreeMap<>();
            params.put("user_id", String.valueOf(BaseApplication.getInstance().getUser_2().getId()));
            params.put("page", String.valueOf(mCurrentPage));
            params.put("page_size", String.valueOf(18));
            // A new MyHandler is made for each request, and each reply is handled on its own.
            NetDaoOkHttp.post(API.EXCHANGE_HISTORY, params, new MyHandler(this), 1, true, false);
        } else {
            // Ends any running pull-to-refresh so that the header does not spin while the login
            // dialog is up.
            mPtrFrameLayout.refreshComplete();
            DialogUtils.showLoginDialog(context, "查看兑换信息");
        }
    }

    /**
     * Static, with a weak reference, so a pending reply does not keep the fragment alive. If the
     * fragment is already gone, the reply is ignored.
     */
    static class MyHandler extends Handler {

        private WeakReference<MyExchangeListFragment> weakReference;

        MyHandler(MyExchangeListFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        public void handleMessage(Message msg) {
            MyExchangeListFragment fragment = weakReference.get();
            if (fragment != null) {
                // The refresh is ended on every reply, failures included, before the result code
                // is checked.
                if (fragment.mPtrFrameLayout != null) {
                    fragment.mPtrFrameLayout.refreshComplete();
                }
                switch (msg.what) {
                    case 0:
                        Utils.showToast("服务器连接失败");
                        break;
                    case 1:
                        fragment.setListResult(msg.obj.toString());
                        break;
                    // These three codes are passed to tokenErrorAction unchanged.
                    case 1000101:
                        fragment.tokenErrorAction(1000101);
                        break;
                    case 1000102:
                        fragment.tokenErrorAction(1000102);
                        break;
                    case 1000103:
                        fragment.tokenErrorAction(1000103);
                        break;
                }
            }
        }
    }

    private void setListResult(String json) {
        // The reply counts as a success only when the parsed code is 200. Its data is then parsed
        // as an array of ExchangeBean.
        BaseBean baseBean = JSON.parseObject(json, BaseBean.class);
        if (baseBean.getCode() == 200) {
            mPtrFrameLayout.setVisibility(View.VISIBLE);
            List<ExchangeBean> pageList = JSON.parseArray(baseBean.getData().toString(), ExchangeBean.class);
            // Page 1 clears the old rows before adding, so a refresh never mixes stale and new
            // entries.
            if (mCurrentPage == 1)
                list.clear();
            mCurrentPage += 1;
            list.addAll(pageList);
            // The two flags are emptyResult and hasMore. An empty whole list gives (true, false),
            // has_more gives (false, true), and otherwise (false, false) ends loading. The check
            // is on the whole list, not on the page just received.
            if (list.size() == 0) {
                loadMoreContainer.loadMoreFinish(true, false);
            } else if (baseBean.isHas_more()) {
                loadMoreContainer.loadMoreFinish(false, true);
            } else {
                loadMoreContainer.loadMoreFinish(false, false);
            }
            exchangeHistoryAdapter.notifyDataSetChanged();
        } else {
            // On any code other than 200 the server's error text is shown, and the list and
            // mCurrentPage are left as they were.
            Utils.showToast(baseBean.getError());
        }
    }
}
