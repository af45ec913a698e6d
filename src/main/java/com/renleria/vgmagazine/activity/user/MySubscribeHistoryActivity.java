/*
 * Screen titled 我的订阅 that hosts a MySubscribeHistoryViewpagerFragment in the container of
 * layout_mysubscription, the same layout the exchange-history screen uses; paging and content
 * belong to the fragment.
 */
package com.renleria.vgmagazine.activity.user;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.fragment.MySubscribeHistoryViewpagerFragment;

public class MySubscribeHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mysubscription);
        context=this;
        initUI();
    }

    private void initUI() {
        initTitle(R.drawable.title_back_selector, "我的订阅", false);
        MySubscribeHistoryViewpagerFragment mySubscribeHistoryViewpagerFragment;
        try {
            mySubscribeHistoryViewpagerFragment = new MySubscribeHistoryViewpagerFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace puts this fragment alone in the container, and commitAllowingStateLoss does
            // not fail when the activity state was already saved; any exception raised while
            // building or committing is caught and printed.
            ft.replace(R.id.container, mySubscribeHistoryViewpagerFragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

}
