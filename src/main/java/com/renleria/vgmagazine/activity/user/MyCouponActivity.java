/*
 * Screen listing the signed-in user's usable coupons in a pull-to-refresh grid. onCreate and each
 * pull-down call getMyCoupon, which posts the encrypted user id and has the reply delivered to
 * MyHandler. A successful reply is parsed in setMyCouponResult, replaces the contents of
 * myCouponItemBeanList and notifies CouponAdapter, which renders that same list. Success, server
 * error, connection failure and a missing user each complete the refresh header.
 */
package com.renleria.vgmagazine.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.CouponItemBean;
import com.renleria.vgmagazine.bean.MyCouponBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.MyLoadMoreFooterView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyCouponActivity extends BaseActivity {
    MyHandler handler;
    private PtrFrameLayout mPtrFrameLayout;
    private GridViewWithHeaderAndFooter mGridView;
    private LoadMoreGridViewContainer loadMoreContainer;
    MyCouponBean myCouponBean;
    CouponAdapter couponAdapter;
    public RelativeLayout rl_empty;
    /**
     * Shared by setMyCouponResult, which clears and refills it in place, and CouponAdapter, which
     * reads it, so the adapter always sees the same list object.
     */
    List<CouponItemBean> myCouponItemBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mycoupon);
        handler = new MyHandler(this);
        context = this;
        initUI();
        // Without a connection no request is made and the empty view is shown; with one, the empty
        // view is hidden while the first request runs.
        if (TDevice.hasInternet()) {
            getMyCoupon();
            rl_empty.setVisibility(View.GONE);
        } else {
            rl_empty.setVisibility(View.VISIBLE);
            Utils.showToast(getString(R.string.no_network));
        }
    }

    private void initUI() {
        initTitle(R.drawable.title_back_selector, "我的优惠券", false);
        rl_empty=findViewById(R.id.rl_empty);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_grid_view_ptr_frame);
        // Keeps the refresh header visible for at least 1000 ms even when the reply is faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down starts a refresh only when PtrDefaultHandler judges the grid to be
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getMyCoupon();
            }
        });
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.load_more_grid_view);

        // load more container
        loadMoreContainer = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
        // Auto load-more is on, but the footer starts hidden and setMyCouponResult always reports
        // that there is nothing more, so a single page is shown.
        loadMoreContainer.setAutoLoadMore(true);
        final MyLoadMoreFooterView footerView = new MyLoadMoreFooterView(this,MyLoadMoreFooterView.FOOTER_MYCOUPON_TYPE);
        footerView.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(footerView);
        loadMoreContainer.setLoadMoreUIHandler(footerView);

        couponAdapter = new CouponAdapter();
        mGridView.setAdapter(couponAdapter);


    }

    private void getMyCoupon() {
        // With no signed-in user, a login prompt is shown instead of a request, and the refresh
        // header is completed here.
        if (getUserBean() != null) {
            Map<String, String> params = new TreeMap<>();
            // The numeric user id is turned into a string and AES-encrypted before posting;
            // MyHandler parses message 1 as the coupon reply.
            params.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
            NetDaoOkHttp.post(API.MY_COUPON, params, handler, 1, true, false);

        } else {
            mPtrFrameLayout.refreshComplete();
            DialogUtils.showLoginDialog(this, "查看优惠券");
        }
    }

    @Override
    public void onClick(View view) {

    }

    private class CouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return myCouponItemBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return myCouponItemBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // Each call inflates a fresh row, tags a new ViewHolder on it and fills the three text
            // views from the item at position i.
            view = LayoutInflater.from(context).inflate(R.layout.item_listview_mycoupon, null);
            ViewHolder viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.tv_dialog_validcoupon_price = view.findViewById(R.id.tv_dialog_validcoupon_price);
            viewHolder.tv_dialog_validcoupon_range = view.findViewById(R.id.tv_dialog_validcoupon_range);
            viewHolder.tv_dialog_validcoupon_date = view.findViewById(R.id.tv_dialog_validcoupon_date);
            // Amounts are divided by 100.0f for display: a price of 1500 shows as "￥ 15.0", and a
            // min and max of 1000 and 5000 appear as 10.0 and 50.0 in the range text.
            viewHolder.tv_dialog_validcoupon_price.setText("￥ " + myCouponItemBeanList.get(i).getPrice() / 100.0f);
            viewHolder.tv_dialog_validcoupon_range.setText("定价" + myCouponItemBeanList.get(i).getMinPrice() / 100.0f + "至" + myCouponItemBeanList.get(i).getMaxPrice() / 100.0f + "金币之间的书刊可用");
            // The deadline is shown exactly as the server returned it.
            viewHolder.tv_dialog_validcoupon_date.setText("使用日期至" + myCouponItemBeanList.get(i).getDeadline());
            return view;
        }
    }

    static class ViewHolder {
        TextView tv_dialog_validcoupon_price;
        TextView tv_dialog_validcoupon_range;
        TextView tv_dialog_validcoupon_date;
    }


    /**
     * Holds the activity weakly so an in-flight request does not keep it alive; messages arriving
     * after it is gone are ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<MyCouponActivity> weakReference;

        public MyHandler(MyCouponActivity act) {
            weakReference = new WeakReference<MyCouponActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            MyCouponActivity act = weakReference.get();
            if (act != null) {
                DialogUtils.dismissDialog();
                switch (msg.what) {
                    // On connection failure the refresh header is completed so it does not keep
                    // spinning.
                    case 0:
                        Utils.showToast("服务器连接失败");
                        if (act.mPtrFrameLayout != null) {
                            act.mPtrFrameLayout.refreshComplete();
                        }
                        break;
                    case 1:
                        BaseBean bean = JSON.parseObject(msg.obj.toString(), BaseBean.class);
                        act.setMyCouponResult(bean);
                        break;
                    // These three codes are each passed unchanged to the inherited
                    // tokenErrorAction together with the activity.
                    case 1000101:
                        act.tokenErrorAction(act, 1000101);
                        break;
                    case 1000102:
                        act.tokenErrorAction(act, 1000102);
                        break;
                    case 1000103:
                        act.tokenErrorAction(act, 1000103);
                        break;
                }

            }
        }
    }

    private void setMyCouponResult(BaseBean bean) {
        // Status 0 shows the grid, ends the refresh and loads the valid coupons; any other status
        // only ends the refresh and shows the server's error text.
        if (bean.getStatus() == 0) {
            mPtrFrameLayout.setVisibility(View.VISIBLE);
            mPtrFrameLayout.refreshComplete();
            myCouponBean=JSON.parseObject(bean.getData().toString(),MyCouponBean.class);
            // Clearing before addAll makes each refresh replace the list instead of appending to
            // it.
            myCouponItemBeanList.clear();
            myCouponItemBeanList.addAll(myCouponBean.getValid());
            //只会显示可使用的优惠券，其他优惠券不会给展示
            if(myCouponItemBeanList.size()==0){
                // The first argument to loadMoreFinish marks an empty result; the second is false
                // in both branches, telling the container there is nothing further to load.
                loadMoreContainer.loadMoreFinish(true,false);
            }else {
                loadMoreContainer.loadMoreFinish(false,false);
            }
            couponAdapter.notifyDataSetChanged();
        } else {
            mPtrFrameLayout.refreshComplete();
            Utils.showToast(bean.getError());
        }

    }

}
