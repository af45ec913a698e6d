/*
 * Shows a paged book grid under a one-tab category drop-down, with a header holding a promotion
 * carousel and four list tabs (latest, free, ugp, magazine). Each request goes out through
 * NetDaoOkHttp.post with a message code, and MyHandler sends each reply by that code to a parser:
 * 1 promotions, 2 book list, 3 category list, 4 coupon claim. The parsers update the lists shared
 * with the adapters. Paging state (mCurrentPage, mTotalPage, isMore) is shared by refresh,
 * load-more and the list parser. initView must run before initLoad, because initLoad needs the
 * recycler and the refresh layout that initView creates.
 */
package com.renleria.vgmagazine.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.activity.ExchangeActivity;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.search.SearchActivity;
import com.renleria.vgmagazine.activity.user.MySubscribeHistoryActivity;
import com.renleria.vgmagazine.activity.user.SysMessageActiviity;
import com.renleria.vgmagazine.adapter.BookShopAdapter;
import com.renleria.vgmagazine.adapter.HeaderViewAdapter;
import com.renleria.vgmagazine.adapter.ListDropDownAdapter;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.base.BaseFragment;
import com.renleria.vgmagazine.bean.BookTypeListBean;
import com.renleria.vgmagazine.bean.BookTypeListItemBean;
import com.renleria.vgmagazine.bean.MagazineListBean;
import com.renleria.vgmagazine.bean.MagazineListItemBean;
import com.renleria.vgmagazine.bean.PromotionBean;
import com.renleria.vgmagazine.bean.PromotionDetailBean;
import com.renleria.vgmagazine.bean.promotions.BooksBean;
import com.renleria.vgmagazine.bean.promotions.CouponBean;
import com.renleria.vgmagazine.bean.promotions.GetCouponBean;
import com.renleria.vgmagazine.bean.promotions.HeaderPurchaseBean;
import com.renleria.vgmagazine.bean.promotions.HeaderPurchaseItemBean;
import com.renleria.vgmagazine.bean.subscribe.SubscribeProductBean;
import com.renleria.vgmagazine.bean.subscribe.SubscribeProductItemBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.interf.BuyCallBack;
import com.renleria.vgmagazine.interf.OnTabReselectListener;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.CustomLoadMoreView;
import com.renleria.vgmagazine.widget.DropDownMenu;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as its own refresh, load-more, click, tab-reselect and carousel-change listener; the
 * carousel callback onCurrentItemChanged does nothing.
 */
public class BookShopFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        OnTabReselectListener, DiscreteScrollView.OnItemChangedListener{
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_title_left,tv_tab_latest,tv_tab_free,tv_tab_ugp,tv_tab_magazine;
    private RecyclerView recyclerView;
    private DropDownMenu mDropDownMenu;
    private ListDropDownAdapter listDropDownAdapter;
    private BookShopAdapter bookShopAdapter;
    /**
     * Page number sent as "page". onRefresh resets it to 1, onLoadMoreRequested adds 1 before
     * requesting, and undoLoadMore takes 1 back when that request fails.
     */
    private int mCurrentPage = 1;
    /**
     * Taken from totalPage of each successful list reply; onLoadMoreRequested compares it with
     * mCurrentPage to decide whether more pages exist.
     */
    private int mTotalPage = 1;
    /**
     * Every assignment in this class sets it to 0, so the load-more test in onLoadMoreRequested
     * comes down to comparing the two page counters.
     */
    private int lastPostId = 0;
    /**
     * Rows of the category drop-down, handed to ListDropDownAdapter. Index 0 is the all-categories
     * entry with id 0 after both initView and setMagazineTypeList rebuild it.
     */
    private ArrayList<BookTypeListItemBean> bookTypeList = new ArrayList<>();
    private String title = "全部类别";
    /**
     * Sent as "typeId" for list types 1 to 3. The value 0 also decides in addHeadView whether the
     * header is attached.
     */
    private int typeId = 0;//第一页第一个分类id=0
    /**
     * Initial data list given to BookShopAdapter; later pages reach the adapter through setNewData
     * and addData.
     */
    private List<MagazineListItemBean> magazineListItemBeanList = new ArrayList<>();
    /**
     * Backing list of HeaderViewAdapter. setPromotionList clears and refills this same list
     * instead of replacing it, then notifies both carousel adapters.
     */
    private List<PromotionDetailBean> promotionList = new ArrayList<>();//首页小图列表
    /**
     * Chooses the endpoint and parameters in requestData and which header tab setTabSelected
     * marks.
     */
    private int magazineListType = 1;//1-最新列表；2-限免列表；3-ugp列表；4-杂志列表
    private View headview;
    private HeaderViewAdapter headerViewAdapter;
    private InfiniteScrollAdapter infiniteAdapter;
    private DiscreteScrollView discreteScrollView;
    /**
     * True while a load-more request is pending. getSuccessWithPage uses it to choose between
     * appending and replacing, and undoLoadMore only acts while it is set.
     */
    private boolean isMore;
    /**
     * One popup view per drop-down tab; only the category ListView is added.
     */
    private List<View> popupViews = new ArrayList<>();
    /**
     * Index in bookTypeList of the checked row, given to the drop-down adapter when it is created.
     */
    private int magazineTypeIndex = 0;//当前选择第几项

    @Override
    protected void initView(View view) {
        // Every request in this class passes this handler, so it must exist before initLoad or
        // onRefresh sends anything.
        handler = new MyHandler(this);
        mCurrentPage = 1;//第几分页
        mTotalPage = 1;//总分页个数
        lastPostId = 0;
        //设置下拉列表属性
        BookTypeListItemBean bookTypeListItemBean = new BookTypeListItemBean(0,1,"全部类别");
        bookTypeList.clear();
        bookTypeList.add(bookTypeListItemBean);
        mDropDownMenu = (DropDownMenu) view.findViewById(R.id.dropDownMenu);
        // Wires the title bar buttons and the unread-message badge from the drop-down menu's title
        // view.
        setTitle();
        //init popupwindow
        final ListView bookTypeLv = new ListView(context);
        listDropDownAdapter = new ListDropDownAdapter(context,bookTypeList);
        listDropDownAdapter.setCheckItem(magazineTypeIndex);
        bookTypeLv.setDividerHeight(1);
        bookTypeLv.setAdapter(listDropDownAdapter);
        bookTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row updates the menu text, closes the menu, then reloads the grid for
                // the chosen category.
                if(bookTypeList != null && bookTypeList.size() != 0) {
                    magazineTypeIndex = position;
                    listDropDownAdapter.setCheckItem(position);
                    mDropDownMenu.setTabText(bookTypeList.get(position).getName(),position);
                    title = bookTypeList.get(position).getName();
                    mDropDownMenu.closeMenu();
                    // Any category but the first drops the header with its tabs, so the list type
                    // falls back to 1 (latest) and only that tab is marked.
                    if(position!=0){
                        magazineListType = 1;
                        tv_tab_magazine.setSelected(false);
                        tv_tab_ugp.setSelected(false);
                        tv_tab_free.setSelected(false);
                        tv_tab_latest.setSelected(true);
                        bookShopAdapter.removeAllHeaderView();
                    }else {
                        // Returning to all categories reloads promotions. The header is re-added
                        // only when it has no parent, so it is never attached twice.
                        getPromotion();
                        if (headview.getParent() == null) {
                            bookShopAdapter.addHeaderView(headview);
                        }
                    }
                    title = bookTypeList.get(position).getName();
                    typeId = bookTypeList.get(position).getId();
                    // The refresh runs 250 ms later; by then typeId and magazineListType hold the
                    // new selection that requestData sends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                        }
                    }, 250L);
                }
            }
        });
        popupViews.clear();
        popupViews.add(bookTypeLv);
        //init content
        View contentView = mInflater.inflate(R.layout.include_bookshop_drop_content, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The menu gets a single tab titled with the current title, paired with the single popup
        // view above.
        mDropDownMenu.setDropDownMenu(Collections.singletonList(title), popupViews, contentView);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);//激活刷新监听器
        setSwipeRefreshLayoutStyle(swipeRefreshLayout);//设置刷新样式
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        // Three columns; with a page_size of 18, a full page fills six rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context,3));
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookshop;
    }

    @Override
    protected void initLoad() {
        ((MainActivity) context).setTitleVisibility(0);
        //init data
        initAdapter();
        addHeadView();
        // The list, category and promotion requests go out together; their replies return under
        // codes 2, 3 and 1 in whatever order they arrive.
        if(TDevice.hasInternet()){
            requestData();
            getMagazineTypeList();
            getPromotion();
        }else{
            // Offline: the spinner is stopped and a toast shown, and nothing is requested.
            swipeRefreshLayout.setRefreshing(false);
            Utils.showToast(context.getResources().getString(R.string.no_network));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-marks the tab that matches magazineListType and refreshes the badge from the
        // activity's current count.
        setTabSelected();
        if (context instanceof MainActivity) {//get msgCount
            setTitleMsgCount(((MainActivity) context).newMsgCount);
        }
    }

    /**
     * Acts only for a logged-in user. The badge hides at 0 or below, shows counts 1 to 98 as they
     * are, and shows "99" for 99 and up; 5 gives "5", 150 gives "99".
     */
    public void setTitleMsgCount(int newMsgCount){
        if(BaseApplication.getInstance().getUser_2() != null){
            if (newMsgCount <= 0) {
                tv_title_left.setVisibility(View.GONE);
            } else if (newMsgCount < 99) {
                tv_title_left.setVisibility(View.VISIBLE);
                tv_title_left.setText(String.valueOf(newMsgCount));
            } else {
                tv_title_left.setVisibility(View.VISIBLE);
                tv_title_left.setText(String.valueOf(99));
            }
        }
    }

    /**
     * Marks exactly one of the four tabs for types 1 to 4; any other value leaves the tabs as they
     * are.
     */
    private void setTabSelected() {
        switch (magazineListType) {
            case 1:
                tv_tab_magazine.setSelected(false);
                tv_tab_ugp.setSelected(false);
                tv_tab_free.setSelected(false);
                tv_tab_latest.setSelected(true);
                break;
            case 2:
                tv_tab_magazine.setSelected(false);
                tv_tab_ugp.setSelected(false);
                tv_tab_free.setSelected(true);
                tv_tab_latest.setSelected(false);
                break;
            case 3:
                tv_tab_magazine.setSelected(false);
                tv_tab_ugp.setSelected(true);
                tv_tab_free.setSelected(false);
                tv_tab_latest.setSelected(false);
                break;
            case 4:
                tv_tab_magazine.setSelected(true);
                tv_tab_ugp.setSelected(false);
                tv_tab_free.setSelected(false);
                tv_tab_latest.setSelected(false);
                break;
        }
    }

    public void setTitle(){
        // Returns early until initView has bound the drop-down menu.
        if(mDropDownMenu == null){
            return;
        }
        // tv_title_left is found here, so setTitleMsgCount can only update the badge after this
        // has run with a title view.
        View titleView = mDropDownMenu.getTitleView();
        if(titleView != null){
            RelativeLayout rlTitleLeft = (RelativeLayout) titleView.findViewById(R.id.rl_title_left);
            ImageView ivTitleLeft = (ImageView) titleView.findViewById(R.id.iv_title_left);
            tv_title_left = (TextView) titleView.findViewById(R.id.tv_title_left_dot);
            if(rlTitleLeft != null){
                if (context != null) {//get msgCount
                    setTitleMsgCount(((MainActivity) context).newMsgCount);
                }
                rlTitleLeft.setOnClickListener(this);
            }
            ImageView ivTitleLeftSecond = (ImageView) titleView.findViewById(R.id.iv_title_left_second);
            if(ivTitleLeftSecond != null){
                ivTitleLeftSecond.setVisibility(View.VISIBLE);
                ivTitleLeftSecond.setOnClickListener(this);
            }

            ImageView ivTitleRightPlaceHolder = (ImageView) titleView.findViewById(R.id.iv_title_right_placeholder);

            ImageView ivTitleRight = (ImageView) titleView.findViewById(R.id.iv_title_right);
            if(ivTitleRight != null){
                ivTitleRight.setOnClickListener(this);
            }
            // When the subscribe flag is off, the placeholder is made INVISIBLE rather than GONE,
            // so it still takes up the space of the hidden button.
            if(AppConfig.PARAM_SUBSCRIBE_SHOW){
                ivTitleRight.setVisibility(View.VISIBLE);
                ivTitleRightPlaceHolder.setVisibility(View.GONE);
            }else {
                ivTitleRight.setVisibility(View.GONE);
                ivTitleRightPlaceHolder.setVisibility(View.INVISIBLE);
            }


            ImageView ivTitleRightSecond = (ImageView) titleView.findViewById(R.id.iv_title_right_second);
            if(ivTitleRightSecond != null){
                ivTitleRightSecond.setVisibility(View.VISIBLE);
                ivTitleRightSecond.setOnClickListener(this);
            }
        }
    }

    /**
     * 处理小图点击事件
     * @param position headviewpage position
     */
    public void resolve(int position) {
        // position indexes promotionList. The branch is picked by the first of four "type" markers
        // found in the item's raw content text: coupon, purchase, book, then web.
        if(promotionList.size() > 0) {
            if(promotionList.get(position).getContent().contains("\"type\":\"coupon\"")) {//领取优惠券
                String couponStr = promotionList.get(position).getContent();
                if(!StringUtils.isEmpty(couponStr)) {
                    Logs.loge("content",couponStr);
                    CouponBean couponBean = JSON.parseObject(couponStr, CouponBean.class);
                    List couponIdList = couponBean.getContent();
                    if (getUserBean() != null) {
                        // Joins the coupon ids with commas and cuts the last one: ids [3, 7] give
                        // "3,7," and then "3,7".
                        StringBuilder idsStr = new StringBuilder();
                        for(int i = 0;i<couponIdList.size();i++){
                            idsStr.append(((Integer) couponIdList.get(i)).intValue() + ",");
                        }
                        idsStr = new StringBuilder(idsStr.substring(0, idsStr.length() - 1));
                        TreeMap<String, String> map = new TreeMap<String, String>();
                        int id = getUserBean().getId();
                        // The user id is sent encrypted with AESOperator; the reply returns under
                        // code 4 and goes to setAddCoupon.
                        String userId = AESOperator.getInstance().encrypt(String.valueOf(id));
                        map.put("userId", userId);
                        map.put("couponIds", idsStr.toString());
                        NetDaoOkHttp.post(API.ADD_COUPON, map, handler, 4, true, false);
                    } else {
                        // A guest gets the login dialog instead of a coupon request.
                        DialogUtils.showLoginDialog(context, "领取优惠券");
                    }
                }
            }else if(promotionList.get(position).getContent().contains("\"type\":\"purchase\"")){//订阅频道
                String purchaseStr = promotionList.get(position).getContent();
                if(!StringUtils.isEmpty(purchaseStr)) {
                    if (getUserBean() != null) {
                        // Copies duration, price, title, typeId (as type) and cover of each level
                        // into subscribe items. Once the dialog reports a purchase, the grid is
                        // refreshed.
                        HeaderPurchaseBean headerPurchaseBean = JSON.parseObject(purchaseStr, HeaderPurchaseBean.class);
                        SubscribeProductBean subscribeProductBean = new SubscribeProductBean();
                        subscribeProductBean.setDescription(headerPurchaseBean.getContent().getDescription());
                        subscribeProductBean.setTitle(headerPurchaseBean.getContent().getTitle());
                        List<SubscribeProductItemBean> subscribeProductItemBeanList = new ArrayList<>();
                        for(int i = 0;i<headerPurchaseBean.getContent().getLevel().size();i++) {
                            SubscribeProductItemBean subscribeProductItemBean = new SubscribeProductItemBean();
                            subscribeProductItemBean.setDuration(((HeaderPurchaseItemBean) headerPurchaseBean.getContent().getLevel().get(i)).getDuration());
                            subscribeProductItemBean.setPrice(((HeaderPurchaseItemBean) headerPurchaseBean.getContent().getLevel().get(i)).getPrice());
                            subscribeProductItemBean.setTitle(((HeaderPurchaseItemBean) headerPurchaseBean.getContent().getLevel().get(i)).getTitle());
                            subscribeProductItemBean.setType(((HeaderPurchaseItemBean) headerPurchaseBean.getContent().getLevel().get(i)).getTypeId());
                            subscribeProductItemBean.setCover(((HeaderPurchaseItemBean) headerPurchaseBean.getContent().getLevel().get(i)).getCover());
                            subscribeProductItemBeanList.add(subscribeProductItemBean);
                        }
                        subscribeProductBean.setItems(subscribeProductItemBeanList);
                        DialogUtils.showSubscribeDialog(context, subscribeProductBean, new BuyCallBack() {
                            @Override
                            public void back(Object o) {
                                onRefresh();
                            }
                        });
                    } else {
                        DialogUtils.showLoginDialog(context, "订阅");
                    }
                }
            }else if(promotionList.get(position).getContent().contains("\"type\":\"book\"")){//书刊专题
                String bookStr = promotionList.get(position).getContent();
                if(!StringUtils.isEmpty(bookStr)) {
                    // The book item's content is turned into an integer book id for the detail
                    // screen.
                    BooksBean booksBean = JSON.parseObject(bookStr, BooksBean.class);
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra(BookDetailActivity.BUNDLE_BOOK_ID, Integer.valueOf(booksBean.getContent()));
                    context.startActivity(intent);
                }
            }else if(promotionList.get(position).getContent().contains("\"type\":\"web\"")){//专门的页面
                String webStr = promotionList.get(position).getContent();
                if(!StringUtils.isEmpty(webStr)) {
                    // The web item's "content" field is the page opened in the in-app web view.
                    JSONObject webObject = JSON.parseObject(webStr, JSONObject.class);
                    Utils.showWebviewActivity(context,webObject.getString("content"),null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The first four ids are title bar buttons: messages, history and exchange need a
        // logged-in user, while search does not. The last four are header tabs.
        switch (v.getId()) {
            case R.id.rl_title_left:
                Logs.loge("onClick", "R.id.iv_title_left");
                if (BaseApplication.getInstance().getUser_2() == null) {
                    DialogUtils.showLoginDialog(context, "查看新消息");
                } else {
                    Intent intent = new Intent(context, SysMessageActiviity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_title_left_second:
                Logs.loge("onClick", "R.id.rl_title_left_second");
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_title_right:
                Logs.loge("onClick", "R.id.iv_title_right");
                if(BaseApplication.getInstance().getUser_2() != null) {
                    Intent subscribeHistoryIntent = new Intent(context, MySubscribeHistoryActivity.class);
                    startActivity(subscribeHistoryIntent);
                }else {
                    DialogUtils.showLoginDialog(context, "查看订阅信息");
                }
                break;
            case R.id.iv_title_right_second:
                Logs.loge("onClick", "R.id.iv_title_right_second");
                if(BaseApplication.getInstance().getUser_2() != null) {
                    Intent exchangeIntent = new Intent(context, ExchangeActivity.class);
                    startActivity(exchangeIntent);
                }else {
                    DialogUtils.showLoginDialog(context, "进行兑换");
                }
                break;
            case R.id.tv_tab_magazine:
                Logs.loge("onClick", "R.id.tv_tab_ugp");
                // Each tab click sets the list type, marks that tab and reloads from page 1.
                magazineListType = 4;
                setTabSelected();
                onRefresh();
                break;
            case R.id.tv_tab_ugp:
                Logs.loge("onClick", "R.id.tv_tab_ugp");
                magazineListType = 3;
                setTabSelected();
                onRefresh();
                break;
            case R.id.tv_tab_free:
                Logs.loge("onClick", "R.id.tv_tab_free");
                magazineListType = 2;
                setTabSelected();
                onRefresh();
                break;
            case R.id.tv_tab_latest:
                Logs.loge("onClick", "R.id.tv_tab_latest");
                magazineListType = 1;
                setTabSelected();
                onRefresh();
                break;
            default:
                break;
        }
    }


    private void getPromotion() {
        // Sent with no parameters; the reply comes back under code 1.
        TreeMap<String, String> mapPromotion = new TreeMap<String, String>();
        NetDaoOkHttp.post(API.PROMOTION, mapPromotion, handler, 1, false, true);
    }

    private void getMagazineTypeList(){
        TreeMap<String, String> mapMagazineType = new TreeMap<String, String>();
        // Sent with no parameters; the reply comes back under code 3 and rebuilds the drop-down
        // rows.
        NetDaoOkHttp.post(API.MAGAZINE_TYPE_LIST, mapMagazineType, handler, 3, false, false);
    }

    /**
     * Turns the spinner on and sends the current page. Every list reply comes back under code 2.
     * For example, type 3 on page 2 sends page=2, typeId and page_size=18 to UGP_LIST.
     */
    private void requestData() {
        swipeRefreshLayout.setRefreshing(true);
        Map<String, String> map = new TreeMap<>();
        map.put("page", String.valueOf(mCurrentPage));
        if(magazineListType == 1){
            map.put("typeId", String.valueOf(typeId));
            NetDaoOkHttp.post(API.SHOPBOOKLIST, map, handler, 2, false, true);
        }else if(magazineListType == 2){
            map.put("typeId", String.valueOf(typeId));
            // The free tab reuses the latest endpoint with isFree added.
            map.put("isFree", "0");
            NetDaoOkHttp.post(API.SHOPBOOKLIST, map, handler, 2, false, true);
        }else if(magazineListType == 3){
            map.put("typeId", String.valueOf(typeId));
            map.put("page_size", String.valueOf(18));
            NetDaoOkHttp.post(API.UGP_LIST, map, handler, 2, false, true);
        }else if(magazineListType == 4) {
            // The magazine tab always sends typeId 1, whatever category is chosen in the menu.
            map.put("typeId", "1");
            map.put("page_size", String.valueOf(18));
            NetDaoOkHttp.post(API.SHOPBOOKLIST, map, handler, 2, false, true);
        }
    }

    /**
     * SwipeRefreshLayout刷新监听器
     */
    @Override
    public void onRefresh() {
        // Clears isMore and resets paging, so the next list reply replaces the grid instead of
        // being appended. It also reloads categories and promotions.
        isMore = false;
        mCurrentPage = 1;
        mTotalPage = 1;
        lastPostId = 0;
        if(TDevice.hasInternet()){
            requestData();
            getMagazineTypeList();
            getPromotion();
        }else if(isAdded()){
            swipeRefreshLayout.setRefreshing(false);
            Utils.showToast(context.getResources().getString(R.string.no_network));
        }
    }
    /**
     * recyclerview上拉加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        Logs.loge("onLoadMoreRequested", "not loading-" + bookShopAdapter.getData().size() + " mCurrentPage=" + mCurrentPage + " mTotalPage=" + mTotalPage);
        // Example: page 3 of 3 reports the end. Page 2 of 3 requests page 3.
        if (mCurrentPage >= mTotalPage && lastPostId == 0) {
            bookShopAdapter.loadMoreEnd(true);
        } else {
            // Set before the request, so the reply is appended and a failure can be rolled back.
            isMore = true;
            if(TDevice.hasInternet()){
                // The page is advanced before the request; undoLoadMore moves it back if the
                // request fails, so a retry asks for the same page again.
                mCurrentPage = mCurrentPage + 1;
                requestData();
            } else {
                // Offline: the page is not advanced, and the footer shows a failure the user can
                // retry.
                Utils.showToast(context.getResources().getString(R.string.no_network));
                bookShopAdapter.loadMoreFail();
            }
        }
    }

    /**
     * 再次点击tab时滑动到页面的最顶部并刷新
     */
    @Override
    public void onTabReselect() {
        Logs.loge("onTabReselect","onTabReselect");
        if (recyclerView != null) {
            // Jumps to the top without animation before reloading.
            recyclerView.scrollToPosition(0);
        }
        onRefresh();
    }

    /**
     * 创建适配器类实例
     */
    private void initAdapter(){
        bookShopAdapter = new BookShopAdapter(context,magazineListItemBeanList);
        // Attaches load-more to this recycler, so onLoadMoreRequested fires when the end of the
        // grid is reached.
        bookShopAdapter.setOnLoadMoreListener(this, recyclerView);//设置监听
        recyclerView.setAdapter(bookShopAdapter);//设置适配器
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The detail screen gets the item's id, trial url, encryption flag and a download
                // url. An empty mobileUrl means the item's downloadUrl is passed; otherwise a
                // fixed host prefix is put before mobileUrl.
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra(BookDetailActivity.BUNDLE_BOOK_ID, ((MagazineListItemBean)adapter.getData().get(position)).getId());
                intent.putExtra(BookDetailActivity.BUNDLE_TRAIL_URL, ((MagazineListItemBean)adapter.getData().get(position)).getTrialUrl());
                intent.putExtra(BookDetailActivity.BUNDLE_DOWNLOAD_URL, StringUtils.isEmpty(((MagazineListItemBean)adapter.getData().get(position)).getMobileUrl())?((MagazineListItemBean)adapter.getData().get(position)).getDownloadUrl():"http://img01.images.example/" + ((MagazineListItemBean)adapter.getData().get(position)).getMobileUrl());
                intent.putExtra(BookDetailActivity.BUNDLE_ISENCRYPT, ((MagazineListItemBean)adapter.getData().get(position)).isSecret());
                context.startActivity(intent);
            }
        });
    }

    private void addHeadView() {
        // Inflated against the recycler's parent without attaching, so layout params resolve while
        // the adapter still owns the header.
        headview = mInflater.inflate(R.layout.view_bookshop_header, (ViewGroup) recyclerView.getParent(), false);
        tv_tab_magazine = (TextView) headview.findViewById(R.id.tv_tab_magazine);
        tv_tab_magazine.setOnClickListener(this);
        tv_tab_magazine.setSelected(false);
        tv_tab_ugp = (TextView) headview.findViewById(R.id.tv_tab_ugp);
        tv_tab_ugp.setOnClickListener(this);
        tv_tab_ugp.setSelected(false);
        tv_tab_free = (TextView) headview.findViewById(R.id.tv_tab_free);
        tv_tab_free.setOnClickListener(this);
        tv_tab_free.setSelected(false);
        tv_tab_latest = (TextView) headview.findViewById(R.id.tv_tab_latest);
        tv_tab_latest.setOnClickListener(this);
        // Latest starts selected, matching the default magazineListType of 1.
        tv_tab_latest.setSelected(true);
        // The header belongs only to the all-categories view, where typeId is 0.
        if(typeId != 0){
            bookShopAdapter.removeAllHeaderView();
        }else {
            bookShopAdapter.addHeaderView(headview);
        }
        headview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the header installs CustomLoadMoreView and re-sets the adapter on the
                // recycler.
                bookShopAdapter.setLoadMoreView(new CustomLoadMoreView());
                recyclerView.setAdapter(bookShopAdapter);
            }
        });
        //设置头布局viewpaer的数据适配器
        discreteScrollView = (DiscreteScrollView) headview.findViewById(R.id.dsv_header);
        // The carousel reads promotionList through HeaderViewAdapter, wrapped by
        // InfiniteScrollAdapter so it scrolls without end. Both are notified when promotions
        // change.
        headerViewAdapter = new HeaderViewAdapter(this,promotionList);
        infiniteAdapter = InfiniteScrollAdapter.wrap(headerViewAdapter);
        discreteScrollView.setAdapter(infiniteAdapter);
        // Items change in 120 ms, and side items are scaled down to 90 percent.
        discreteScrollView.setItemTransitionTimeMillis(120);
        discreteScrollView.setItemTransformer(
                new ScaleTransformer.Builder()
                        .setMinScale(0.9f)
                        .build());
    }

    @Override
    public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
    }

    public void getSuccessWithPage(List<MagazineListItemBean> magazineListItemBeanList) {
        // An empty reply on refresh, or with nothing shown yet, clears the grid so the empty view
        // appears. An empty reply to a load-more keeps the items and only completes the footer.
        if (magazineListItemBeanList.size() == 0 && bookShopAdapter.getData().size() == 0 ||
                magazineListItemBeanList.size() == 0 && bookShopAdapter.getData().size() > 0 && !isMore) {
            bookShopAdapter.setNewData(null);//数据传空，显示空视图
            bookShopAdapter.loadMoreComplete();
        } else if(magazineListItemBeanList.size() == 0 && bookShopAdapter.getData().size() > 0 && isMore){//加载更多到底
            bookShopAdapter.loadMoreComplete();
        } else {
            // A load-more appends: 18 items plus an 18-item page 2 gives 36. A refresh replaces
            // the items and scrolls back to the top.
            if (isMore) {
                bookShopAdapter.addData(magazineListItemBeanList);
            } else {
                bookShopAdapter.setNewData(magazineListItemBeanList);
                recyclerView.smoothScrollToPosition(0);//刷新后移动到顶部
            }
            bookShopAdapter.loadMoreComplete();//refresh completed
        }
    }

    private void setPromotionList(String promotionRespondStr){
        Logs.loge("handleMessage","promotionRespondStr="+promotionRespondStr);
        if(!TextUtils.isEmpty(promotionRespondStr)){
            // Before parsing, removes the literal backslash-r backslash-n pairs from the raw text,
            // then every space, including spaces inside values.
            promotionRespondStr = promotionRespondStr.replaceAll("\\\\r\\\\n", "");
            promotionRespondStr = promotionRespondStr.replaceAll(" ", "");
            PromotionBean promotionBean = JSON.parseObject(promotionRespondStr, PromotionBean.class);
            if(StringUtils.isEmpty(promotionRespondStr)){//过滤后无数据
                discreteScrollView.setVisibility(View.GONE);
            }else if(0 == promotionBean.getStatus()) {
                if (promotionBean.getData() != null) {
                    promotionList.clear();
                    promotionList.addAll(promotionBean.getData());
                    for (int i = 0; i < promotionList.size(); i++) {
                        Logs.loge("setPromotionList", "list i=" + i + " content=" + promotionList.get(i).getContent() + " " + promotionList.get(i).getIPhone_thumbnail());
                    }
                    headerViewAdapter.notifyDataSetChanged();
                    infiniteAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setMagazineList(String magazineListStr){
        Logs.loge("handleMessage","magazineListStr="+magazineListStr);
        MagazineListBean magazineListBean = JSON.parseObject(magazineListStr, MagazineListBean.class);
        // On a failed status or missing data, undoLoadMore takes back the step of onLoadMoreRequested.
        if (0 == magazineListBean.getStatus()) {
            if (magazineListBean.getData() != null) {
                // The page count is stored before getSuccessWithPage, so the next load-more check
                // uses the new value.
                mTotalPage = magazineListBean.getTotalPage();
                getSuccessWithPage(magazineListBean.getData());
            }  else {
                undoLoadMore();
            }
        } else {
            Utils.showToast(magazineListBean.getError());
            undoLoadMore();
        }
    }

    /**
     * A failed load-more (an error reply, no data, or no reply at all) gives back the page it
     * stepped to and lets the footer offer a retry.
     */
    private void undoLoadMore() {
        // Acts only for a pending load-more past page 1. A failed refresh leaves the page at 1,
        // and a failed request for page 4 sets it back to 3.
        if (isMore && mCurrentPage > 1) {
            mCurrentPage--;
            bookShopAdapter.loadMoreFail();
        }
    }

    private void setMagazineTypeList(String bookTypeStr){
        Logs.loge("handleMessage","magazineListTypeStr="+bookTypeStr);
        BookTypeListBean bookTypeListBean = JSON.parseObject(bookTypeStr, BookTypeListBean.class);
        if(bookTypeListBean.getStatus() == 0) {
            // Rebuilds with all-categories first, then the server's categories in reverse: A, B, C
            // become all, C, B, A.
            bookTypeList.clear();
            bookTypeList.add(new BookTypeListItemBean(0, 1, "全部类别"));
            if (bookTypeListBean.getData() != null && bookTypeListBean.getData().size() > 0) {
                for (int j = bookTypeListBean.getData().size() - 1; j >= 0; j--) {//倒序加入类别
                    bookTypeList.add(bookTypeListBean.getData().get(j));
                }
            }
            if(listDropDownAdapter != null){
                listDropDownAdapter.notifyDataSetChanged();
            }
        } else {
            // On failure the previous rows stay, and a toast reports that the magazine types could
            // not be loaded.
            Utils.showToast("获取杂志类型失败");
        }
    }

    private void setAddCoupon(String addCouponRespondStr){
        BaseBean baseBean = JSON.parseObject(addCouponRespondStr, BaseBean.class);
        if (0 == baseBean.getStatus()) {
            // data is turned back into text and parsed again as GetCouponBean.
            GetCouponBean getCouponBean = JSON.parseObject(baseBean.getData().toString(), GetCouponBean.class);
            List validList = getCouponBean.getValid();
            List<String> usedList =  getCouponBean.getUsed();
            List<String> expiredList = getCouponBean.getExpired();
            // The toast follows the first non-empty list: valid (for example "2 coupons
            // received"), then already claimed, then expired; if all three are empty it reports no
            // coupons.
            if(validList.size()>0){
                Utils.showToast("成功领取"+validList.size()+"张优惠券");
            }else if(usedList.size()>0){
                Utils.showToast("已经领取过优惠券啦，不能重复领取");
            }else if(expiredList.size()>0){
                Utils.showToast("优惠券已过期，暂不能领取");
            }else {
                Utils.showToast("暂无优惠券");
            }
        } else {
            Utils.showToast(baseBean.getError());
        }
    }

    /**
     * Static, holding the fragment through a weak reference, so a pending reply does not keep the
     * fragment alive. A reply that arrives after the fragment is collected is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<BookShopFragment> weakReference;

        MyHandler(BookShopFragment fragment){
            weakReference = new WeakReference<BookShopFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            final BookShopFragment fragment = weakReference.get();
            if(fragment != null){
                // Every message first dismisses any dialog and stops the spinner, whichever
                // request it answers.
                DialogUtils.dismissDialog();
                fragment.swipeRefreshLayout.setRefreshing(false);
                String respondStr;
                switch (msg.what) {
                    case 1:
                        respondStr = (String) msg.obj;
                        fragment.setPromotionList(respondStr);
                        break;
                    case 2:
                        respondStr = (String) msg.obj;
                        fragment.setMagazineList(respondStr);
                        break;
                    case 3:
                        respondStr = (String) msg.obj;
                        fragment.setMagazineTypeList(respondStr);
                        break;
                    case 4:
                        respondStr = (String) msg.obj;
                        fragment.setAddCoupon(respondStr);
                        break;
                    // Code 0 carries no reply text; its only effect is to roll back a pending
                    // load-more.
                    case 0:
                        fragment.undoLoadMore();
                        break;
                    // The three token error codes are passed unchanged to tokenErrorAction.
                    case 1000101:
                        fragment.tokenErrorAction(1000101);//http response error of page
                        break;
                    case 1000102:
                        fragment.tokenErrorAction(1000102);//http response error of page
                        break;
                    case 1000103:
                        fragment.tokenErrorAction(1000103);//http response error of page
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
