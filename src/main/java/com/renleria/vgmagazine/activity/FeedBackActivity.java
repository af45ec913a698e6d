/*
 * Sends feedback by mail rather than to the server. The typed text must not be blank. It goes to
 * the phone's mail app as an ACTION_SENDTO mailto intent. The subject carries the app version, and
 * the body is followed by the device model and Android release. The screen closes only when a mail
 * app opened.
 */
package com.renleria.vgmagazine.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.utils.AndroidUtil;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.Utils;

/**
 * 反馈: the user writes the feedback here and sends it with the phone's mail app to the service
 * address (no feedback endpoint exists on the server).
 */
public class FeedBackActivity extends BaseActivity {
    private EditText et_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);
        initTitle(R.drawable.title_back_selector, "反馈", false);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_feedback_send) {
            return;
        }
        String text = et_feedback.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            Utils.showToast("请输入反馈内容");
            return;
        }
        // ACTION_SENDTO with a mailto Uri limits the choice to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, "UCG反馈 " + AndroidUtil.getAppVersionName(this));
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            Utils.showToast("没有可用的邮件应用");
        }
    }
}
