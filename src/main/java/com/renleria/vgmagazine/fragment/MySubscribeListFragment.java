/*
 * Shows a logged-in user's subscription list for one catalog type inside a pull-to-refresh list.
 * The first load and every pull send one POST with the user id and type, and the reply comes back
 * to a static Handler that holds the fragment weakly, stops the spinner and branches on the
 * message code. A successful reply replaces the shared mySubscribeBean field. The adapter and
 * click listeners all read that field, showing history rows when history exists and otherwise
 * purchasable product rows under an optional description header. The purchase dialogs' callbacks
 * send the same request again, so the list reloads from the server.
 */
package com.renleria.vgmagazine.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.base.BaseFragment;
import com.renleria.vgmagazine.bean.subscribe.MySubscribeBean;
import com.renleria.vgmagazine.bean.subscribe.SubscribeProductItemBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.interf.BuyCallBack;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.MyLoadMoreFooterView;
import com.renleria.vgmagazine.widget.dialog.SubscribeDialog;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

/**
 * 我的订阅
 */
public class MySubscribeListFragment extends BaseFragment {
    private static String TAG = MySubscribeListFragment.class.getSimpleName();
    private PtrFrameLayout mPtrFrameLayout;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * Latest successful reply; it stays null until the first one arrives, so the adapter reports
     * zero rows before that.
     */
    private MySubscribeBean mySubscribeBean;
    /**
     * Defaults to 1, may be replaced from the fragment arguments, is sent as type_id, and is
     * compared with 11 to pick the header image.
     */
    private int type = 1;
    private TextView tv_recharge;
    /**
     * Kept so the next reply can remove the header before deciding whether product mode needs it
     * again.
     */
    private View headView;

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without this key turns
            // the default 1 into 0.
            type = bundle.getInt("BUNDLE_KEY_CATALOG");
        }
        TextView tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        tv_empty.setText("加载失败");

        tv_recharge = (TextView) view.findViewById(R.id.tv_recharge);
        listView = (ListView) view.findViewById(R.id.load_more_small_image_list_view);
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        loadMoreContainer.setAutoLoadMore(true);
        MyLoadMoreFooterView listViewFooter = new MyLoadMoreFooterView(context, MyLoadMoreFooterView.FOOTER_SUBSCRIBE_TYPE);
        // The footer starts hidden and serves as both the load-more view and its UI handler.
        listViewFooter.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(listViewFooter);
        loadMoreContainer.setLoadMoreUIHandler(listViewFooter);

        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh spinner stays visible for at least 1000 ms even when the reply is faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when listView itself is at its top. The check uses
                // listView rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getSubscribeHistory();
            }
        });
        // Attached while mySubscribeBean is still null, so the list starts empty until
        // setListResult fills it.
        listView.setAdapter(subscribeHistoryAdapter);


    }

    @Override
    protected void initLoad() {
        // The first load uses the same request as pull-to-refresh.
        getSubscribeHistory();
    }

    /**
     * 获取订阅信息
     */
    private void getSubscribeHistory() {
        // Loading needs a logged-in user. Without one, the pull-to-refresh spinner is completed
        // and a login prompt is shown.
        if (BaseApplication.getInstance().getUser_2() != null) {
            // TreeMap keeps the parameters ordered by key, so user_id comes before type_id.
            Map<String, String> map = new TreeMap<>();
            map.put("user_id", String.valueOf(BaseApplication.getInstance().getUser_2().getId()));
            map.put("type_id", String.valueOf(type));
            // The reply arrives as a Message on MyHandler, and its what field selects the branch
            // taken there.
            NetDaoOkHttp.post(API.SUBSCRIBE_HISTORY, map, new MyHandler(this), 1, true, false);
        } else {
            mPtrFrameLayout.refreshComplete();
            DialogUtils.showLoginDialog(context, "查看订阅信息");
        }

    }

    /**
     * All three data methods repeat one test, so they agree on the mode. A non-empty history wins,
     * otherwise non-empty product items are used, otherwise there are no rows. For example, 2
     * history entries and 5 products give 2 history rows.
     */
    private BaseAdapter subscribeHistoryAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (mySubscribeBean != null && mySubscribeBean.getHistory() != null && mySubscribeBean.getHistory().size() > 0)
                return mySubscribeBean.getHistory().size();
            else if (mySubscribeBean != null && mySubscribeBean.getProduct() != null && mySubscribeBean.getProduct().getItems() != null && mySubscribeBean.getProduct().getItems().size() > 0)
                return mySubscribeBean.getProduct().getItems().size();
            else return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mySubscribeBean != null && mySubscribeBean.getHistory() != null && mySubscribeBean.getHistory().size() > 0)
                return mySubscribeBean.getHistory().get(position);
            else if (mySubscribeBean != null && mySubscribeBean.getProduct() != null && mySubscribeBean.getProduct().getItems() != null && mySubscribeBean.getProduct().getItems().size() > 0)
                return mySubscribeBean.getProduct().getItems().get(position);
            else return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mySubscribeBean != null && mySubscribeBean.getHistory() != null && mySubscribeBean.getHistory().size() > 0) {

                Logs.loge("getView", "position=" + position);
                // Each call inflates a new history row that shows only the entry's title.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_mysubscribehistory, null);
                TextView tv_subscription_term = (TextView) convertView.findViewById(R.id.tv_subscription_term);
                tv_subscription_term.setText(mySubscribeBean.getHistory().get(position).getTitle());


            } else if (mySubscribeBean != null && mySubscribeBean.getProduct() != null && mySubscribeBean.getProduct().getItems() != null && mySubscribeBean.getProduct().getItems().size() > 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_subscription, null);
                SubscribeProductItemBean itemBean = mySubscribeBean.getProduct().getItems().get(position);

                TextView tv_subscription_duration = (TextView) convertView.findViewById(R.id.tv_subscription_duration);
                tv_subscription_duration.setText(itemBean.getTitle());
                TextView tv_subscription_count = (TextView) convertView.findViewById(R.id.tv_subscription_count);

                // The price is shown followed by the 金币 suffix.
                tv_subscription_count.setText(itemBean.getPrice() + "金币");
                RelativeLayout rl_subscription_item = (RelativeLayout) convertView.findViewById(R.id.rl_subscription_item);
                // An item of type 11 gets the blue background and text selectors; any other type
                // gets orange.
                if (mySubscribeBean.getProduct().getItems().get(position).getType() == 11) {
                    rl_subscription_item.setBackgroundResource(R.drawable.btn_subscribe_blue_selector);
                    tv_subscription_duration.setTextColor((context.getResources().getColorStateList(R.color.tv_subscribe_blue_selector)));
                    tv_subscription_count.setTextColor((context.getResources().getColorStateList(R.color.tv_subscribe_blue_selector)));
                } else {
                    rl_subscription_item.setBackgroundResource(R.drawable.btn_subscribe_orange_selector);
                    tv_subscription_duration.setTextColor((context.getResources().getColorStateList(R.color.tv_subscribe_orange_selector)));
                    tv_subscription_count.setTextColor((context.getResources().getColorStateList(R.color.tv_subscribe_orange_selector)));
                }
            }
            // Returned unchanged only when neither list has rows, which getCount reports as zero.
            return convertView;
        }
    };

    /**
     * Static with a weak reference so that a pending reply does not keep a destroyed fragment
     * reachable.
     */
    static class MyHandler extends Handler {
        private WeakReference<MySubscribeListFragment> weakReference;

        MyHandler(MySubscribeListFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            //获取消息
            MySubscribeListFragment fragment = weakReference.get();
            // If the fragment has already been collected, the reply is dropped.
            if (fragment == null)
                return;
            // Runs before the switch, so the spinner stops for every code, including codes the
            // switch ignores.
            if (fragment.mPtrFrameLayout != null)
                fragment.mPtrFrameLayout.refreshComplete();
            // Code 1 carries the response body in msg.obj, code 0 means the connection failed, and
            // 1000101 to 1000103 go to tokenErrorAction. Any other code is ignored.
            switch (msg.what) {
                case 1:
                    //设置结果
                    fragment.setListResult(msg.obj.toString());
                    break;
                case 0://服务器连接失败
                    Utils.showToast("服务器连接失败");
                    break;
                case 1000101:
                    fragment.tokenErrorAction(msg.what);
                    break;
                case 1000102:
                    fragment.tokenErrorAction(msg.what);
                    break;
                case 1000103:
                    fragment.tokenErrorAction(msg.what);
                    break;
            }
        }
    }

    /**
     * Parses the response envelope. On code 200 it parses data into MySubscribeBean, then sets up
     * history mode, product mode or the empty state, and refreshes the list.
     */
    private void setListResult(String responseStr) {
        BaseBean baseInfoBean = JSON.parseObject(responseStr, BaseBean.class);
        // On any other code, the server's error text is toasted and tv_recharge is hidden. The
        // previous bean and its rows stay on screen.
        if (baseInfoBean.getCode() == 200) {
            mPtrFrameLayout.refreshComplete();
            // Replacing this field changes what every adapter method returns; notifyDataSetChanged
            // below applies it.
            mySubscribeBean = JSON.parseObject(baseInfoBean.getData().toString(), MySubscribeBean.class);

            // The old header is removed before the mode is chosen, so history and empty replies
            // never keep a product header.
            if (headView != null) {
                listView.removeHeaderView(headView);
            }

            if (mySubscribeBean.getHistory() != null && mySubscribeBean.getHistory().size() > 0) {
                // History rows offer nothing to buy, so a product listener of an earlier reply goes.
                listView.setOnItemClickListener(null);
                // The recharge entry needs both a history and a product list, because its dialog
                // offers the product. When there is history but no product, tv_recharge is hidden.
                if (mySubscribeBean.getProduct() != null && mySubscribeBean.getProduct().getItems() != null && mySubscribeBean.getProduct().getItems().size() > 0) {
                    // The config flag only decides visibility; the click listener below is
                    // attached either way.
                    if (AppConfig.PARAM_RECHARGE_SHOW) {
                        //显示充值
                        tv_recharge.setVisibility(View.VISIBLE);
                    } else {
                        //不显示充值
                        tv_recharge.setVisibility(View.GONE);
                    }

                    tv_recharge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mySubscribeBean is read at click time, so the dialog offers the
                            // product of the latest reply, not the one present when the listener
                            // was set.
                            DialogUtils.showSubscribeDialog(context, mySubscribeBean.getProduct(), new BuyCallBack() {
                                @Override
                                public void back(Object object) {
                                    getSubscribeHistory();
                                }
                            });
                        }
                    });

                } else {
                    tv_recharge.setVisibility(View.GONE);
                }
                if (mySubscribeBean.getHistory().size() == 0) {
                    loadMoreContainer.loadMoreFinish(true, false);
                } else {
                    // Every loadMoreFinish call here passes false as the second argument, so the
                    // container is always told no further page exists.
                    loadMoreContainer.loadMoreFinish(false, false);
                }

            } else if (mySubscribeBean.getProduct() != null && mySubscribeBean.getProduct().getItems() != null && mySubscribeBean.getProduct().getItems().size() > 0) {
                // In product mode the items are listed directly, so the separate recharge entry is
                // hidden.
                tv_recharge.setVisibility(View.GONE);

                //设置头部
                if (!TextUtils.isEmpty(mySubscribeBean.getProduct().getDescription())) {
                    headView = LayoutInflater.from(context).inflate(R.layout.item_subscription_header, null);
                    ImageView iv_header_desc = (ImageView) headView.findViewById(R.id.iv_header_desc);
                    // This compares the catalog type argument, not the item type. 11 picks one
                    // title image and any other value picks the other.
                    if (type == 11) {
                        iv_header_desc.setImageResource(R.mipmap.ic_my_subscribe_title_ugp);
                    } else {
                        iv_header_desc.setImageResource(R.mipmap.ic_my_subscribe_title_ucg);
                    }

                    TextView tv_header_desc = (TextView) headView.findViewById(R.id.tv_header_desc);
                    tv_header_desc.setText(mySubscribeBean.getProduct().getDescription());
                    // After the removal above the count is normally zero, which guards against
                    // adding a second header.
                    if (listView.getHeaderViewsCount() == 0 && subscribeHistoryAdapter != null) {
                        listView.addHeaderView(headView);

                    }
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // List positions include header rows, so the header count is subtracted
                        // first. With one header, a tap at position 3 selects item 2, and a tap on
                        // the header gives -1, which the range check ignores.
                        if (mySubscribeBean.getProduct().getItems().size() > (position - listView.getHeaderViewsCount()) && position - listView.getHeaderViewsCount() >= 0) {
                            SubscribeProductItemBean product = mySubscribeBean.getProduct().getItems().get(position - listView.getHeaderViewsCount());
                            // The dialog receives the product title and the chosen item. Its
                            // callback reloads the list.
                            SubscribeDialog subscribeDialog = new SubscribeDialog(context, mySubscribeBean.getProduct().getTitle(), product, new BuyCallBack<BaseBean>() {
                                @Override
                                public void back(BaseBean object) {
                                    getSubscribeHistory();
                                }
                            });
                            subscribeDialog.setCanceledOnTouchOutside(true);
                            // The dialog window is set to fullscreen before it is shown.
                            subscribeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            subscribeDialog.show();
                        }

                    }
                });


                if (mySubscribeBean.getProduct().getItems().size() == 0) {
                    loadMoreContainer.loadMoreFinish(true, false);
                } else {
                    // Every non-empty product reply ends here, so each load or refresh of the
                    // product list also shows the last-page toast.
                    loadMoreContainer.loadMoreFinish(false, false);
                    mPtrFrameLayout.refreshComplete();
                    Utils.showToast("已经是最后一页了");
                }
            } else {
                // Neither list has rows. Recharge is hidden and the container is told the result
                // is empty; the adapter then reports zero rows.
                tv_recharge.setVisibility(View.GONE);
                loadMoreContainer.loadMoreFinish(true, false);
            }
            // Setting the adapter again after the header changes makes ListView wrap it around the
            // current header views. notifyDataSetChanged then redraws rows from the new bean.
            listView.setAdapter(subscribeHistoryAdapter);

            subscribeHistoryAdapter.notifyDataSetChanged();
        } else {
            Utils.showToast(baseInfoBean.getError());
            tv_recharge.setVisibility(View.GONE);
        }
    }


    @Override
    protected int getLayoutId() {
        // The layout must contain every view id looked up in initView.
        return R.layout.fragment_my_subscription;
    }

}
