/*
 * Shows a back title and the service email address from R.string.contact_email under its label;
 * the screen has no other behavior.
 */
package com.renleria.vgmagazine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;

/**
 * 联系我们: how to reach the magazine's service.
 */
public class ContactActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact);
        initTitle(R.drawable.title_back_selector, "联系我们", false);
        ((TextView) findViewById(R.id.tv_contact_email)).setText("客服邮箱：" + getString(R.string.contact_email));
    }

    @Override
    public void onClick(View v) {
    }
}
