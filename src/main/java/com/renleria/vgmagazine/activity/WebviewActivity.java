/*
 * Shows one web page with JavaScript and DOM storage on. A progress bar follows the page load and
 * hides at 100. The title is the BUNDLE_WEB_TITLE extra, or the page's own title when that extra
 * is empty. Back steps through the page history before it leaves the screen.
 */
package com.renleria.vgmagazine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;

/**
 * Shows one web page (BUNDLE_WEB_URL) under a title: BUNDLE_WEB_TITLE, else the page's own. Back
 * goes back in the page history first.
 */
public class WebviewActivity extends BaseActivity {
    public static final String BUNDLE_WEB_URL = "web_url";
    public static final String BUNDLE_WEB_TITLE = "web_title";

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        // May be null; onReceivedTitle then fills the title from the page.
        final String title = getIntent().getStringExtra(BUNDLE_WEB_TITLE);
        initTitle(R.drawable.title_back_selector, title, false);
        final TextView tv_title = (TextView) findViewById(R.id.tv_title);
        final ProgressBar pb = (ProgressBar) findViewById(R.id.pb_webview);
        webview = (WebView) findViewById(R.id.wv_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps links inside this view instead of handing them to an
        // outside browser.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                pb.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    tv_title.setText(pageTitle);
                }
            }
        });
        String url = getIntent().getStringExtra(BUNDLE_WEB_URL);
        // Without a URL the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, so the page's resources are released with the screen.
        webview.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
