/*
 * Hosts the four main tabs and keeps the shared title bar and the unread-message count up to date.
 * initUI builds each tab from the parallel TAB_* arrays and routes a second tap on the current tab
 * to the fragment's onTabReselect. selectTab applies the "initIndex" extra both on creation and on
 * a new intent. Each resume asks the server for the unread count, which the handler passes to the
 * shop fragment. Fragments call setTitleVisibility to shape the title bar, and the back button
 * steps back through the web shop's page history.
 */
package com.renleria.vgmagazine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.CommonTabLayout;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.fragment.BookShelfViewpagerFragment;
import com.renleria.vgmagazine.fragment.BookShopFragment;
import com.renleria.vgmagazine.fragment.SettingFragment;
import com.renleria.vgmagazine.fragment.TaobaoFragment;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.interf.OnTabReselectListener;
import com.renleria.vgmagazine.services.MoveFileService;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.widget.MyFragmentTabHost;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

/**
 * The main screen: four tabs (shop, shelf, web shop, settings) under a title bar whose look each
 * tab picks through setTitleVisibility. The "initIndex" extra picks the tab to show.
 */
public class MainActivity extends BaseActivity {
    /**
     * The four TAB_* arrays are indexed by tab position and must keep the same length and order.
     * Each tag is also used to look up that tab's fragment through findFragmentByTag.
     */
    private static final String[] TAB_TAGS = {"bookshop", "bookshelf", "taobao", "setting"};
    private static final String[] TAB_TITLES = {"书城", "书架", "商城", "设置"};
    private static final int[] TAB_ICONS = {R.drawable.main_tab_shop_selector, R.drawable.main_tab_shelf_selector,
            R.drawable.main_tab_web_selector, R.drawable.main_tab_setting_selector};
    private static final Class<?>[] TAB_FRAGMENTS = {BookShopFragment.class, BookShelfViewpagerFragment.class,
            TaobaoFragment.class, SettingFragment.class};

    /**
     * Unread messages of the logged-in user, shown on the shop tab's title.
     */
    public int newMsgCount;
    /**
     * Back in the web shop's page history (TaobaoFragment shows it when the page can go back).
     */
    public ImageView iv_back_left;
    private RelativeLayout rl_main_title;
    private TextView tv_main_title;
    private CommonTabLayout section_indicator;
    private MyFragmentTabHost mTabHost;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handler = new MyHandler(this);
        initUI();
        // Runs after initUI, since it needs mTabHost.
        selectTab(getIntent());
        // Moves magazines downloaded into the old folder into the app's own.
        startService(new Intent(this, MoveFileService.class));
    }

    private void initUI() {
        rl_main_title = (RelativeLayout) findViewById(R.id.rl_main_title);
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        section_indicator = (CommonTabLayout) findViewById(R.id.section_indicator);
        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
        iv_back_left.setOnClickListener(this);

        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < TAB_TAGS.length; i++) {
            View indicator = inflater.inflate(R.layout.view_main_tab_indicator, mTabHost.getTabWidget(), false);
            ((ImageView) indicator.findViewById(R.id.iv_main_tab_icon)).setImageResource(TAB_ICONS[i]);
            ((TextView) indicator.findViewById(R.id.tv_main_tab_label)).setText(TAB_TITLES[i]);
            mTabHost.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(indicator), TAB_FRAGMENTS[i], null);
        }
        // A tap on the tab already shown goes to its fragment as a reselect.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            final int index = i;
            mTabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on another tab just switches to it. Only a tap on the tab already
                    // shown counts as a reselect.
                    if (mTabHost.getCurrentTab() != index) {
                        mTabHost.setCurrentTab(index);
                        return;
                    }
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[index]);
                    // Fragments that do not implement OnTabReselectListener ignore the reselect.
                    if (fragment instanceof OnTabReselectListener) {
                        ((OnTabReselectListener) fragment).onTabReselect();
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent, so later getIntent calls see its extras rather than the first
        // ones.
        setIntent(intent);
        selectTab(intent);
    }

    private void selectTab(Intent intent) {
        // A missing extra means tab 0, the shop. An index outside 0..3 is ignored and the current
        // tab stays.
        int index = intent.getIntExtra("initIndex", 0);
        if (index >= 0 && index < TAB_TAGS.length) {
            mTabHost.setCurrentTab(index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked again on every resume, so a login or read messages elsewhere show up on return.
        getNewMsgCount();
    }

    /**
     * The title bar per tab: 0 shop (the shop draws its own title), 1 shelf (its tabs),
     * 2 web shop (title and the page's back), 3 settings.
     */
    public void setTitleVisibility(int mode) {
        // For example, mode 2 shows the bar, hides the shelf tabs and sets the title to "商城". Mode
        // 1 shows the bar with the shelf tabs and no title text. Mode 0 hides the whole bar, and
        // any other mode gets the settings title.
        rl_main_title.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        section_indicator.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        tv_main_title.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        tv_main_title.setText(mode == 2 ? TAB_TITLES[2] : TAB_TITLES[3]);
        TaobaoFragment taobao = (TaobaoFragment) getSupportFragmentManager().findFragmentByTag(TAB_TAGS[2]);
        // The back button shows only in mode 2 and only when the web shop page has history. The
        // fragment or its browser may not exist yet.
        iv_back_left.setVisibility(mode == 2 && taobao != null && taobao.browser != null
                && taobao.browser.canGoBack() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_left) {
            TaobaoFragment taobao = (TaobaoFragment) getSupportFragmentManager().findFragmentByTag(TAB_TAGS[2]);
            // Guarded again, since the page history may have changed after the button was shown.
            if (taobao != null && taobao.browser != null && taobao.browser.canGoBack()) {
                taobao.browser.goBack();
            }
        }
    }

    /**
     * The reader was opened from the shelf for request 100: the progress dialog left up for it is
     * closed and the shelf, if shown, reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.loge("onActivityResult", "requestCode=" + requestCode + " resultCode=" + resultCode);
        // Results for any other request code only get logged.
        if (requestCode == 100) {
            DialogUtils.dismissDialog();
            Fragment shelf = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[1]);
            // Reloads only when the shelf is the tab on screen.
            if (mTabHost.getCurrentTab() == 1 && shelf instanceof OnTabReselectListener) {
                ((OnTabReselectListener) shelf).onTabReselect();
            }
        }
    }

    private void getNewMsgCount() {
        // Logged out, the count is reset to 0 without a request.
        if (getUserBean() == null) {
            setMsgCount(0);
            return;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("userId", AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId())));
        NetDaoOkHttp.post(API.IS_HAVE_NEW_MESSAGE, params, handler, 1, true, false);
    }

    private void setMsgCount(int count) {
        // Kept in newMsgCount even when the shop's view does not exist yet, so the shop can read
        // it when it is created.
        newMsgCount = count;
        BookShopFragment shop = (BookShopFragment) getSupportFragmentManager().findFragmentByTag(TAB_TAGS[0]);
        if (shop != null && shop.getView() != null) {
            shop.setTitleMsgCount(count);
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> weakReference;

        MyHandler(MainActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    BaseBean baseBean = JSON.parseObject(msg.obj.toString(), BaseBean.class);
                    // A failed or empty answer leaves the last count unchanged. There is no case
                    // 0, so connection failures pass silently.
                    if (baseBean.getStatus() == 0 && baseBean.getData() != null) {
                        activity.setMsgCount(JSON.parseObject(baseBean.getData().toString()).getIntValue("count"));
                    }
                    break;
                case 1000101:
                case 1000102:
                case 1000103:
                    activity.tokenErrorAction(activity, msg.what);
                    break;
            }
        }
    }
}
