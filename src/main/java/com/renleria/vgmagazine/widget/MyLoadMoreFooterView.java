/*
 * Footer for a load-more list container that turns each loading callback into visible state. It
 * shows a status text while loading, while waiting or at the end of the list, or a centered
 * empty-state picture and message when loading ends with nothing. The type passed to the
 * constructor picks the message and picture for that empty state. setupViews inflates the layout
 * and starts with the empty panel hidden, and the three callbacks then switch between the status
 * text and the panel.
 */
package com.renleria.vgmagazine.widget;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Utils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

public class MyLoadMoreFooterView extends RelativeLayout implements LoadMoreUIHandler {
    private TextView mTextView;
    private RelativeLayout rl_search_empty;
    private TextView tv_empty;
    private ImageView iv_empty;
    private Activity activity;
    /**
     * One of the FOOTER_*_TYPE constants; a value outside them leaves the empty-state text and
     * picture as they were.
     */
    private int type;
    public static final int FOOTER_SEARCH_TYPE = 0;
    public static final int FOOTER_SHOP_TYPE = 1;
    public static final int FOOTER_MESSAGE_TYPE = 2;
    public static final int FOOTER_SUBSCRIBE_TYPE = 3;
    public static final int FOOTER_COMMENT_TYPE = 4;
    public static final int FOOTER_MYCOUPON_TYPE = 5;
    public static final int FOOTER_EXCHANGE_TYPE = 6;

    /**
     * Chains to the three-argument constructor, so setupViews runs before activity and type are
     * assigned here.
     */
    public MyLoadMoreFooterView(final Activity activity, int type) {
        this(activity, null);
        Logs.loge("MyLoadMoreFooterView", "type=" + type);
        this.activity = activity;
        this.type = type;
    }

    public MyLoadMoreFooterView(Activity activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    public MyLoadMoreFooterView(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
        setupViews();
    }

    /**
     * Inflates the layout into this view and looks up the status text and empty-state views. When
     * reached from the constructor chain, type is still 0 here, so the switch takes the search
     * case; onLoadFinish sets the text and picture again for the assigned type.
     */
    private void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_load_more_footer_layout, this);
        mTextView = (TextView) findViewById(R.id.tv_load_more_footer);


        rl_search_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        // The empty panel starts hidden; only onLoadFinish with an empty result and no more pages
        // shows it.
        rl_search_empty.setVisibility(GONE);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        switch (type) {
            case FOOTER_SEARCH_TYPE:
                tv_empty.setText("没有搜到相关内容");
                iv_empty.setImageResource(R.mipmap.placeholder_search_noresult);
                break;
            case FOOTER_SHOP_TYPE:
                tv_empty.setText("暂时没有相关内容");
                iv_empty.setImageResource(R.mipmap.placeholder_search_noresult);
                break;
            case FOOTER_MESSAGE_TYPE:
                tv_empty.setText("您还没有收到消息");
                iv_empty.setImageResource(R.mipmap.bg_ucg);
                break;
            case FOOTER_SUBSCRIBE_TYPE:
                tv_empty.setText("您还没有订阅记录");
                iv_empty.setImageResource(R.mipmap.bg_ucg);
                break;
            case FOOTER_COMMENT_TYPE:
                tv_empty.setText("还没有评论记录");
                iv_empty.setImageResource(R.mipmap.bg_ucg);
                break;
            case FOOTER_MYCOUPON_TYPE:
                tv_empty.setText("您还没有优惠券哦");
                iv_empty.setImageResource(R.mipmap.bg_ucg);
                break;
            case FOOTER_EXCHANGE_TYPE:
                tv_empty.setText("您还没有兑换记录");
                iv_empty.setImageResource(R.mipmap.bg_ucg);
                break;
        }
    }

    /**
     * Shows the footer with the loading text and hides the empty panel, undoing any earlier
     * end-of-list or empty state.
     */
    @Override
    public void onLoading(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        mTextView.setText("加载中...");
        mTextView.setVisibility(VISIBLE);
        rl_search_empty.setVisibility(GONE);
    }

    /**
     * Only the case with no more data shows anything: an empty result gets the empty panel, a
     * non-empty one gets the end-of-list text.
     */
    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        if (!hasMore) {
            setVisibility(View.VISIBLE);
            if (empty) {
                mTextView.setVisibility(GONE);
                rl_search_empty.setVisibility(VISIBLE);
                // Fills the parent and pushes the picture down so it sits near mid-screen; a new
                // one is built on each empty finish.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The top margin is half the screen height minus dip2px(160): with a 1920 px
                // screen and dip2px(160) returning 480, the margin is 960 - 480 = 480 px. The
                // value relies on activity, which only the (Activity, int) constructor sets.
                lp.setMargins(0, Utils.getScreenHeight(activity) / 2 - Utils.dip2px(160), 0, 0);
                switch (type) {
                    case FOOTER_SEARCH_TYPE:
                        Logs.loge("onLoadFinish", "没有搜到相关内容");
                        tv_empty.setText("没有搜到相关内容");
                        iv_empty.setImageResource(R.mipmap.placeholder_search_noresult);
                        iv_empty.setLayoutParams(lp);
                        break;
                    case FOOTER_SHOP_TYPE:
                        Logs.loge("onLoadFinish", "暂时没有相关内容");
                        tv_empty.setText("暂时没有相关内容");
                        iv_empty.setImageResource(R.mipmap.placeholder_search_noresult);
                        iv_empty.setLayoutParams(lp);
                        break;
                    case FOOTER_MESSAGE_TYPE:
                        Logs.loge("onLoadFinish", "您还没有收到消息");
                        tv_empty.setText("您还没有收到消息");
                        iv_empty.setImageResource(R.mipmap.bg_ucg);
                        iv_empty.setLayoutParams(lp);
                        break;
                    case FOOTER_SUBSCRIBE_TYPE:
                        Logs.loge("onLoadFinish", "您还没有订阅记录");
                        tv_empty.setText("您还没有订阅记录");
                        iv_empty.setImageResource(R.mipmap.bg_ucg);
                        iv_empty.setLayoutParams(lp);
                        break;
                    case FOOTER_COMMENT_TYPE:
                        Logs.loge("onLoadFinish", "还没有评论记录");
                        tv_empty.setText("还没有评论记录");
                        iv_empty.setImageResource(R.mipmap.bg_ucg);
                        iv_empty.setLayoutParams(lp);
                        break;
                    case FOOTER_MYCOUPON_TYPE:
                        Logs.loge("onLoadFinish", "您还没有优惠券哦");
                        tv_empty.setText("您还没有优惠券哦");
                        iv_empty.setImageResource(R.mipmap.bg_ucg);
                        iv_empty.setLayoutParams(lp);
                        break;
                    case FOOTER_EXCHANGE_TYPE:
                        Logs.loge("onLoadFinish", "您还没有兑换记录");
                        tv_empty.setText("您还没有兑换记录");
                        iv_empty.setImageResource(R.mipmap.bg_ucg);
                        iv_empty.setLayoutParams(lp);
                        break;
                }
            } else {
                // A non-empty list with no more pages shows the end-of-list text in place of any
                // empty panel.
                setVisibility(View.VISIBLE);
                mTextView.setText("列表到了尽头");
                mTextView.setVisibility(VISIBLE);
                rl_search_empty.setVisibility(GONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the footer's space in the layout while more pages
            // remain.
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs while the container waits to load more; the text asks the user to tap, and the empty
     * panel is hidden.
     */
    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        mTextView.setText("点击加载更多");
        mTextView.setVisibility(VISIBLE);
        rl_search_empty.setVisibility(GONE);
    }

}
