/*
 * Builds the search screen: a query box, a tag list of past searches kept newest first, and a
 * three-column grid of recommended magazines. A query can be submitted with the keyboard's search
 * key, the search button or a history tag. Each of these moves the word to the front of
 * recentWordsList, writes the whole list to the KEY_RECENT_SEARCH setting through
 * StringUtils.List2String, and opens SearchResultActivity with the word as "titleText". setUI
 * reads that setting back into recentWordsList and picks which sections are visible; it runs on
 * create, on each resume and after the recommendations arrive. initUI fetches the recommendations,
 * and the reply comes back through MyHandler on the main thread.
 */
package com.renleria.vgmagazine.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.adapter.BookShopAdapter;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.bean.MagazineListBean;
import com.renleria.vgmagazine.bean.MagazineListItemBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.TDevice;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.flowlayout.FlowLayout;
import com.renleria.vgmagazine.widget.flowlayout.TagAdapter;
import com.renleria.vgmagazine.widget.flowlayout.TagFlowLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SearchActivity extends BaseActivity {
    private RelativeLayout rl_empty;
    private TextView tv_empty;
    private ImageView iv_empty;
    private ImageView iv_search_back;
    private ImageButton btn_search;
    private EditText ed_search_content;
    private ImageButton btn_clear;
    private NestedScrollView nsv_search_container;
    private RelativeLayout rl_section_search_history;
    private TextView tv_search_clean_history;
    private TextView tv_search_history_empty;
    private RelativeLayout rl_section_search_recommend;
    private RecyclerView recycler_view;
    private TagFlowLayout tfl_search_history;
    private TagAdapter tagAdapter;

    /**
     * Receives the network replies; it is created in onCreate before initUI starts the request.
     */
    private MyHandler handler;
    /**
     * In-memory copy of the stored search history, newest first; setUI may replace it with a new
     * list object, so code should read the field each time rather than keep the reference.
     */
    private List<String> recentWordsList = new ArrayList<>();
    /**
     * Recommended magazines for the grid; it stays empty until a successful reply with at least
     * one item, and setUI uses its size to decide whether the recommend section shows.
     */
    private List<MagazineListItemBean> magazineListItemBeanList = new ArrayList<>();
    private BookShopAdapter bookShopAdapter;
    /**
     * Upper bound on history entries; when a new word arrives with 20 entries already stored, the
     * last one is dropped so the list stays at 20.
     */
    private int SEARCH_COUNT = 20;

    /**
     * Holds the activity only weakly, so a reply that arrives after the activity is gone is
     * dropped instead of keeping the activity in memory.
     */
    static class MyHandler extends Handler {
        private WeakReference<SearchActivity> weakReference;

        MyHandler (SearchActivity activity) {
            this.weakReference = new WeakReference<SearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            // Any progress dialog is dismissed for every message, including codes the switch
            // ignores.
            DialogUtils.dismissDialog();
            switch (msg.what){
                // Code 1 is the one requestData passes to NetDaoOkHttp.post, so this payload is
                // the recommendation JSON.
                case 1:
                    activity.setSearchRecommendList(msg.obj.toString());
                    break;
                // Each of these three codes goes to tokenErrorAction with the same number it
                // arrived under.
                case 1000101:
                    activity.tokenErrorAction(activity, 1000101);
                    break;
                case 1000102:
                    activity.tokenErrorAction(activity, 1000102);
                    break;
                case 1000103:
                    activity.tokenErrorAction(activity, 1000103);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        context = this;
        handler = new MyHandler(this);
        initUI();
    }

    private void initUI() {
        iv_search_back = (ImageView) findViewById(R.id.iv_search_back);
        iv_search_back.setOnClickListener(this);
        btn_search = (ImageButton) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        ed_search_content = (EditText) findViewById(R.id.ed_search_content);
        // The keyboard opens and the box takes focus as soon as the screen is built.
        TDevice.showSoftKeyboard(ed_search_content);
        ed_search_content.requestFocus();
        ed_search_content.setFocusable(true);
        ed_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button shows only when the text has something besides spaces; when the
                // clear button empties the box, this hides the button again.
                if (TextUtils.isEmpty(ed_search_content.getText().toString().trim()))
                    btn_clear.setVisibility(View.INVISIBLE);
                else
                    btn_clear.setVisibility(View.VISIBLE);
            }
        });
        ed_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to the editor's default behaviour.
                if (actionId ==  EditorInfo.IME_ACTION_SEARCH){
                    if (!TextUtils.isEmpty(ed_search_content.getText().toString().trim())) {
                        TDevice.hideSoftKeyboard(getCurrentFocus());

                        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                        intent.putExtra("titleText", ed_search_content.getText().toString().trim());
                        // A repeated word is moved rather than added twice, so this path adds no
                        // duplicates.
                        if (recentWordsList.contains(ed_search_content.getText().toString().trim())) {
                            recentWordsList.remove(ed_search_content.getText().toString().trim());
                            recentWordsList.add(0, ed_search_content.getText().toString().trim());
                        } else {
                            if (recentWordsList.size() < SEARCH_COUNT) {
                                recentWordsList.add(0, ed_search_content.getText().toString().trim());
                            } else if (recentWordsList.size() == SEARCH_COUNT) {
                                recentWordsList.remove(SEARCH_COUNT - 1);
                                recentWordsList.add(0, ed_search_content.getText().toString().trim());
                            } else {
                                for (int listSize = SEARCH_COUNT - 1; listSize < recentWordsList.size(); listSize++) {
                                    recentWordsList.remove(listSize);
                                }
                                recentWordsList.add(0, ed_search_content.getText().toString().trim());
                            }
                        }
                        // Saving the whole list after each change keeps the setting as the source
                        // that setUI reloads on resume.
                        BaseApplication.set("KEY_RECENT_SEARCH", StringUtils.List2String(recentWordsList));

                        startActivity(intent);
                        // Returning true marks the action as consumed; an empty query shows the
                        // toast instead and returns false.
                        return true;
                    } else
                        Utils.showToast("请输入搜索内容");
                }

                return false;
            }
        });
        btn_clear = (ImageButton) findViewById(R.id.btn_search_clear);
        btn_clear.setOnClickListener(this);

        nsv_search_container = (NestedScrollView) findViewById(R.id.nsv_search_container);

        rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_empty.setText("还没有搜索过呦");
        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        iv_empty.setImageResource(R.mipmap.placeholder_search_research);

        rl_section_search_history = (RelativeLayout) findViewById(R.id.rl_section_search_history);
        tv_search_clean_history = (TextView) findViewById(R.id.tv_search_clean_history);
        tv_search_clean_history.setOnClickListener(this);
        tv_search_history_empty = (TextView)findViewById(R.id.tv_search_history_empty);

        rl_section_search_recommend = (RelativeLayout)findViewById(R.id.rl_section_search_recommend);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        tfl_search_history = (TagFlowLayout)findViewById(R.id.tfl_search_history);

        //搜索历史标签适配器
        tagAdapter = new TagAdapter<String>(recentWordsList, false, false) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag reads the field recentWordsList, which setUI also hands to the adapter
                // through setData, so the tag text and the adapter's data agree after the list is
                // replaced.
                TextView tv = (TextView)getLayoutInflater().inflate(R.layout.item_search_history_tag, tfl_search_history, false);
                tv.setText(recentWordsList.get(position));
                return tv;
            }
        };
        tfl_search_history.setAdapter(tagAdapter);

        tfl_search_history.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                TDevice.hideSoftKeyboard(getCurrentFocus());

                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("titleText", recentWordsList.get(position));
                String word = recentWordsList.get(position);
                // The tapped word is moved to the front; the tags are redrawn later, when setUI
                // runs again on resume.
                recentWordsList.remove(position);
                recentWordsList.add(0, word);
                BaseApplication.set("KEY_RECENT_SEARCH", StringUtils.List2String(recentWordsList));

                startActivity(intent);
                return true;
            }
        });


        bookShopAdapter = new BookShopAdapter(this, magazineListItemBeanList);
        bookShopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(SearchActivity.this, BookDetailActivity.class);
                intent.putExtra(BookDetailActivity.BUNDLE_BOOK_ID, ((MagazineListItemBean) adapter.getData().get(position)).getId());
                intent.putExtra(BookDetailActivity.BUNDLE_TRAIL_URL, ((MagazineListItemBean) adapter.getData().get(position)).getTrialUrl());
                // A non-empty mobile URL is joined to a fixed prefix; otherwise the item's
                // download URL is passed as it is.
                intent.putExtra(BookDetailActivity.BUNDLE_DOWNLOAD_URL, StringUtils.isEmpty(((MagazineListItemBean) adapter.getData().get(position)).getMobileUrl()) ? ((MagazineListItemBean) adapter.getData().get(position)).getDownloadUrl() : "http://img01.covers.example/" + ((MagazineListItemBean) adapter.getData().get(position)).getMobileUrl());
                intent.putExtra(BookDetailActivity.BUNDLE_ISENCRYPT, ((MagazineListItemBean) adapter.getData().get(position)).isSecret());
                startActivity(intent);
            }
        });
        // The grid has three columns; nested scrolling is off so the grid scrolls with the
        // enclosing NestedScrollView instead of on its own.
        recycler_view.setLayoutManager(new GridLayoutManager(context, 3));
        recycler_view.setAdapter(bookShopAdapter);
        recycler_view.setNestedScrollingEnabled(false);

        // History from storage shows at once; the recommend section fills in when the asynchronous
        // reply reaches setSearchRecommendList, which calls setUI again.
        setUI();
        requestData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the history so a word moved to the front before the result screen opened shows
        // in its new place on return.
        setUI();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_search_back:
                finish();
                TDevice.hideSoftKeyboard(getCurrentFocus());
                break;
            case R.id.btn_search:
                // Follows the same path as the keyboard search action: trimmed text, history
                // update, save, then open the results.
                if (!TextUtils.isEmpty(ed_search_content.getText().toString().trim())) {
                    TDevice.hideSoftKeyboard(getCurrentFocus());

                    Intent intent = new Intent(this, SearchResultActivity.class);
                    intent.putExtra("titleText", ed_search_content.getText().toString().trim());
                    if (recentWordsList.contains(ed_search_content.getText().toString().trim())) {
                        recentWordsList.remove(ed_search_content.getText().toString().trim());
                        recentWordsList.add(0, ed_search_content.getText().toString().trim());
                    } else {
                        if (recentWordsList.size() < SEARCH_COUNT) {
                            recentWordsList.add(0, ed_search_content.getText().toString().trim());
                        } else {
                            // With exactly 20 entries the loop removes index 19 once and ends, and
                            // the insert brings the size back to 20.
                            for (int listSize = SEARCH_COUNT - 1; listSize < recentWordsList.size(); listSize++) {
                                recentWordsList.remove(listSize);
                            }
                            recentWordsList.add(0, ed_search_content.getText().toString().trim());
                        }
                    }
                    BaseApplication.set("KEY_RECENT_SEARCH", StringUtils.List2String(recentWordsList));

                    startActivity(intent);
                } else
                    Utils.showToast("搜索内容为空哦");
                break;
            case R.id.btn_search_clear:
                // Emptying the text fires afterTextChanged, which hides this button.
                ed_search_content.setText("");
                break;
            case R.id.tv_search_clean_history:
                // The stored setting is cleared first because setUI reloads from it; with an empty
                // value setUI clears the list in place and may show the empty placeholder.
                BaseApplication.set("KEY_RECENT_SEARCH", "");
                recentWordsList.clear();
                setUI();
            default:
                break;
        }
    }

    protected void requestData() {
        // The recommend request sends no parameters, so the map stays empty.
        TreeMap<String, String> map = new TreeMap<>();
        NetDaoOkHttp.post(API.SEARCH_RECOMMEND, map, handler, 1, false, false);
    }

    private void setSearchRecommendList(String magazineListStr) {
        Logs.loge("handleMessage", "magazineListStr=" + magazineListStr );
        MagazineListBean result = JSON.parseObject(magazineListStr, MagazineListBean.class);
        // Only a status of 0 with at least one item replaces the grid data; any other reply keeps
        // the previous list, and setUI still runs so visibility matches.
        if (result.getStatus() == 0) {
            if (result.getData() != null && result.getData().size() > 0) {
                // The field is pointed at the new list as well, because setUI checks its size.
                magazineListItemBeanList = result.getData();
                bookShopAdapter.setNewData(magazineListItemBeanList);
                bookShopAdapter.loadMoreComplete();
            }
        }
        setUI();
    }

    private void setUI(){
        // An empty or missing setting clears the list in place; otherwise the parsed list replaces
        // the field and is handed to the tag adapter.
        if (!StringUtils.isEmpty(BaseApplication.get("KEY_RECENT_SEARCH", ""))){
            recentWordsList = StringUtils.String2List(BaseApplication.get("KEY_RECENT_SEARCH", ""));
        } else
            recentWordsList.clear();
        Logs.loge("setUI", "recentWordsList=" + (recentWordsList == null) + " size=" + recentWordsList.size());
        tagAdapter.setData(recentWordsList);
        tagAdapter.notifyDataChanged();
        // There are four outcomes. With no history and no recommendations, only the empty
        // placeholder shows. With no history but some recommendations, the container shows with
        // just the recommend grid. With history, the container and tags show, and the grid follows
        // whether recommendations exist. The history-empty text is GONE in every branch.
        if (recentWordsList == null || recentWordsList.size() <= 0) {
            rl_section_search_history.setVisibility(View.GONE);
            tfl_search_history.setVisibility(View.GONE);
            tv_search_history_empty.setVisibility(View.GONE);
            if (magazineListItemBeanList == null || magazineListItemBeanList.size() <= 0) {
                nsv_search_container.setVisibility(View.GONE);
                rl_empty.setVisibility(View.VISIBLE);
                rl_section_search_recommend.setVisibility(View.GONE);
                recycler_view.setVisibility(View.GONE);
            } else {
                nsv_search_container.setVisibility(View.VISIBLE);
                rl_empty.setVisibility(View.GONE);
                rl_section_search_recommend.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.VISIBLE);
            }
        } else {
            nsv_search_container.setVisibility(View.VISIBLE);
            rl_empty.setVisibility(View.GONE);
            rl_section_search_history.setVisibility(View.VISIBLE);
            tfl_search_history.setVisibility(View.VISIBLE);
            tv_search_history_empty.setVisibility(View.GONE);
            if (magazineListItemBeanList == null || magazineListItemBeanList.size() <= 0) {
                rl_section_search_recommend.setVisibility(View.GONE);
                recycler_view.setVisibility(View.GONE);
            } else {
                rl_section_search_recommend.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.VISIBLE);
            }
        }
    }
}
