/*
 * Shows the static about screen: it inflates the about layout and sets the title bar with a back
 * icon and a fixed title. The empty onClick leaves every click without effect.
 */
package com.renleria.vgmagazine.activity.settings;

import android.os.Bundle;
import android.view.View;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;

/**
 * 关于UCG
 */

public class AboutActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_about);
        findUI();

    }

    @Override
    public void onClick(View v) {

    }

    private void findUI(){
        initTitle(R.drawable.title_back_selector,"关于UCG",false);
    }
}
