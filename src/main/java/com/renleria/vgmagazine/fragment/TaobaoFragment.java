/*
 * Shows a web page in a WebView on its tab and loads the configured address only when the view has
 * no page yet. Links with an http or https scheme stay inside the view; any other scheme is handed
 * to the system. Page scripts can call two bridge methods that take JSON with a "website" field:
 * one opens the address in a separate web screen, the other loads it in this view. Both accept
 * only http or https. A progress bar and the host's back arrow follow the load progress and the
 * page history.
 */
package com.renleria.vgmagazine.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.base.BaseFragment;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Utils;

public class TaobaoFragment extends BaseFragment {
    public WebView browser;
    private ProgressBar pb;

    @Override
    protected void initLoad() {
        ((MainActivity) context).setTitleVisibility(2);
    }

    protected void initView(View view) {
        browser = view.findViewById(R.id.webview);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setSupportZoom(true);
        pb = view.findViewById(R.id.pb);
        pb.setMax(100);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setDatabaseEnabled(true);
        String ua = browser.getSettings().getUserAgentString();
        // The suffix added to the user agent lets served pages tell that they are running inside
        // the app.
        browser.getSettings().setUserAgentString(ua + "; vgtime-app");
        // Exposes the @JavascriptInterface methods below to page scripts under this name. The
        // WebView calls them on a background thread, which is why each one moves its work to the
        // UI thread.
        browser.addJavascriptInterface(this, "vgtime");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//不过滤http/https协议
                // Returning false lets the WebView load web links itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    // Non-web schemes go to the system as a view intent. If no app accepts it, the
                    // exception is caught and the link is dropped, but true is still returned so
                    // the WebView does not try it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                // The bar is hidden only at 100 and shown again for any lower value, so each new
                // load brings it back.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
                // Shows the host's back arrow only while the WebView has history to go back to.
                if (view.canGoBack()) {
                    ((MainActivity) context).iv_back_left.setVisibility(View.VISIBLE);
                } else {
                    ((MainActivity) context).iv_back_left.setVisibility(View.GONE);
                }
            }
        });
        //加载url
        if (browser.getUrl() == null) {
            browser.loadUrl(AppConfig.PARAM_SHOP_ADDRESS);
        } else {
            Logs.loge("TaobaoFragment", "url=" + browser.getUrl());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_taobao;
    }

    @JavascriptInterface
    public void vgtime_create(String parm) {//在新页面打开链接
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Input that is not a JSON object, or has no http or https "website" value, is
                // ignored without any message.
                if (!JSON.isValidObject(parm)) {
                    return;
                }
                String url = JSON.parseObject(parm).getString("website");
                Logs.loge("vgtime_create", "url=" + url);
                if (!isWebUrl(url)) {
                    return;
                }
                Utils.showWebviewActivity(context, url, null);
            }
        });
    }

    @JavascriptInterface
    public void vgtime_jump(final String parm) {//js脚本传进来的参数
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!JSON.isValidObject(parm)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(parm);
                Logs.loge("vgtime_jump", "url=" + jsonObject.getString("website"));
                String url = jsonObject.getString("website");
                if (!isWebUrl(url)) {
                    return;
                }
                browser.loadUrl(url);
            }
        });
    }

    /**
     * Trims the text and compares its parsed scheme without regard to case, so an upper-case HTTPS
     * scheme passes, while null, a relative path or a javascript: string returns false.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
