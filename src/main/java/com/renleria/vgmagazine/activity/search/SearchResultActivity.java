/*
 * Shows the search results for the word passed as the "titleText" extra in a paged grid. The first
 * page loads from initUI, pulling down reloads page 1, and scrolling to the bottom raises page and
 * asks for the next one. Replies come back through MyHandler, which parses them and hands them to
 * setSearchResult. That method replaces or appends gridviewList, records totalPage and tells the
 * load-more footer whether more pages remain. The page and totalPage fields are shared by all
 * these paths, and undoLoadMore lowers page again when a load-more fails.
 */
package com.renleria.vgmagazine.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.adapter.BookGridviewAdapter;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.bean.MagazineListBean;
import com.renleria.vgmagazine.bean.MagazineListItemBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.StringUtils;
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

public class SearchResultActivity extends BaseActivity {
    private GridViewWithHeaderAndFooter mGridView;
    private BookGridviewAdapter bookGridviewAdapter;
    private LoadMoreGridViewContainer loadMoreContainer;
    private PtrFrameLayout mPtrFrameLayout;
    MyHandler handler;
    private String titleText;
    /**
     * Current 1-based page; load-more raises it before the request goes out, so it names the page
     * being fetched.
     */
    int page=1;
    /**
     * Total pages from the latest successful reply; it is 1 until then, so load-more stops at once
     * if no first reply arrives.
     */
    int totalPage=1;
    /**
     * Shared with the adapter through setGridviewList, so items added here show after
     * notifyDataSetChanged.
     */
    List<MagazineListItemBean> gridviewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_searchresult);
        handler = new MyHandler(this);
        context = this;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            titleText = b.getString("titleText");
        }
        initUI();
    }

	private void initUI() {
        initTitle(R.drawable.title_back_selector, titleText, false);
        bookGridviewAdapter = new BookGridviewAdapter(this);
	    bookGridviewAdapter.setGridviewList(gridviewList);
	    mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_grid_view_ptr_frame);
	    // Keeps the refresh header open for at least 1000 ms.
	    mPtrFrameLayout.setLoadingMinTime(1000);
	    mPtrFrameLayout.setPtrHandler(new PtrHandler() {

	        @Override
	        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
	            // Pull-to-refresh starts only when the grid itself is scrolled to the top.
	            return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
	        }

	        @Override
	        public void onRefreshBegin(PtrFrameLayout frame) {
	            // The header is closed at once and page 1 is requested once.
	            mPtrFrameLayout.refreshComplete();
	            page = 1;
        		getMagazineList(titleText, false);
	        }
	    });
	    mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.load_more_grid_view);
	    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            Logs.loge("grid-view", "onItemClick: " + position + "-" + id);
	            Intent intent = new Intent(SearchResultActivity.this, BookDetailActivity.class);
        		intent.putExtra(BookDetailActivity.BUNDLE_BOOK_ID, gridviewList.get(position).getId());
        		intent.putExtra(BookDetailActivity.BUNDLE_TRAIL_URL, gridviewList.get(position).getTrialUrl());
        		// The mobile URL is passed as it is when present; otherwise the download URL is
        		// passed.
        		intent.putExtra(BookDetailActivity.BUNDLE_DOWNLOAD_URL, StringUtils.isEmpty(gridviewList.get(position).getMobileUrl()) ? gridviewList.get(position).getDownloadUrl() : gridviewList.get(position).getMobileUrl());
        		intent.putExtra(BookDetailActivity.BUNDLE_ISENCRYPT, gridviewList.get(position).isSecret());
	            startActivity(intent);
	        }
	    });
        loadMoreContainer = (LoadMoreGridViewContainer) findViewById(R.id.load_more_grid_view_container);
	    loadMoreContainer.setAutoLoadMore(true);
	    // The footer starts hidden and receives the container's load-more state changes as its UI
	    // handler.
	    MyLoadMoreFooterView footerView = new MyLoadMoreFooterView(this, MyLoadMoreFooterView.FOOTER_SEARCH_TYPE);
	    footerView.setVisibility(View.GONE);
	    loadMoreContainer.setLoadMoreView(footerView);
	    loadMoreContainer.setLoadMoreUIHandler(footerView);
	    mGridView.setAdapter(bookGridviewAdapter);
	    loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
	        @Override
	        public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
	            mPtrFrameLayout.refreshComplete();
	            // With totalPage 3 and page 3, only a toast shows; no request is made and page is
	            // unchanged.
	            if((totalPage==page))
	            	Utils.showToast("已经是最后一页了");
	            else{
		            // Page rises before the request, so getMagazineList sends the new number; a
		            // failed reply lowers it again through undoLoadMore.
		            page ++ ;
		            getMagazineList(titleText, true);
	            }
	        }
	    });
        getMagazineList(titleText, false);
	}

    private void getMagazineList(String title, boolean isLoadMore) {
        Map<String, String> map = new TreeMap<>();
        // The TreeMap keeps the parameters in key order.
        map.put("name", title);
        map.put("page", String.valueOf(page));
        // A first-page load starts again at page 1; load-more keeps the page it stepped to.
        if(!isLoadMore)
        	page = 1;
        // Replies arrive as code 1; MyHandler treats code 0 as a failed call.
        NetDaoOkHttp.post(API.SHOPBOOKLIST, map, handler, 1, false, true);
    }

    @Override
    public void onClick(View v) {
    }

    private static class MyHandler extends Handler {
        WeakReference<SearchResultActivity> weakReference;

        public MyHandler(SearchResultActivity activity) {
            weakReference = new WeakReference<SearchResultActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchResultActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what){
                    case 1:
                        String listRespondStr = msg.obj.toString();
                        Logs.loge("handler", "listRespondStr=" + listRespondStr);
                        MagazineListBean result = JSON.parseObject(listRespondStr, MagazineListBean.class);
                        activity.setSearchResult(result);
                        break;
                    // Closes the refresh header and, for a load-more past page 1, lowers page so
                    // the same page can be retried.
                    case 0:
                        Utils.showToast("服务器连接失败");
                        activity.mPtrFrameLayout.refreshComplete();
                        activity.undoLoadMore();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void setSearchResult(MagazineListBean result) {
	    mPtrFrameLayout.refreshComplete();
        if (result.getStatus() == 0) {
        	totalPage = result.getTotalPage();
        	// Page 1 replaces the list and later pages append; for example, page 2 of 3 with 10
        	// items adds them and leaves load-more enabled.
        	if(page==1){
        		gridviewList.clear();
        	}
        	gridviewList.addAll(result.getData());
		    // loadMoreFinish takes (empty, hasMore): an empty page ends loading as empty, the last
		    // page ends it with nothing more, and any other page keeps it open.
		    if(result.getData().size()==0)
		        loadMoreContainer.loadMoreFinish(true, false);
			else if(page==totalPage)
			    loadMoreContainer.loadMoreFinish(false, false);
		    else
			    loadMoreContainer.loadMoreFinish(false, true);
		    bookGridviewAdapter.notifyDataSetChanged();
        } else {
            // A non-zero status shows the server's error text and undoes the page step.
            Utils.showToast(result.getError());
            undoLoadMore();
        }
    }

    /** A failed load-more gives back the page it stepped to, so the next one asks for it again. */
    private void undoLoadMore() {
        // On page 1 there is nothing to undo; otherwise the footer is told more remains, so
        // scrolling can retry.
        if (page > 1) {
            page--;
            loadMoreContainer.loadMoreFinish(false, true);
        }
    }
}
