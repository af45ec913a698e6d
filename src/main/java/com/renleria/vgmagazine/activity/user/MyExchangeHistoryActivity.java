/*
 * Screen titled 我的兑换 whose whole content is a MyExchangeListFragment placed into the container of
 * layout_mysubscription; the list and its loading live in the fragment.
 */
package com.renleria.vgmagazine.activity.user;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.fragment.MyExchangeListFragment;

public class MyExchangeHistoryActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mysubscription);
        context=this;
        initUI();
    }

    private void initUI() {
        initTitle(R.drawable.title_back_selector, "我的兑换", false);
        MyExchangeListFragment myExchangeHistoryViewPagerFragment;
        try {
            myExchangeHistoryViewPagerFragment = new MyExchangeListFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace leaves this fragment alone in the container, and commitAllowingStateLoss
            // lets the commit proceed even after the activity state has been saved; any exception
            // is caught and only printed.
            ft.replace(R.id.container, myExchangeHistoryViewPagerFragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }


}
