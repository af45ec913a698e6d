/*
 * Opens each info row of the fourth tab and checks what the resulting screens show. setUp starts
 * the app, switches to that tab and waits for its about row. open clicks a row and follows the
 * activity that the click started. The shadowed WebView only records which URL it was told to
 * load, so page fetches that URL itself with HttpURLConnection and returns the body.
 */
package com.renleria.vgmagazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Job 8 of issue 13: the info pages the settings tab opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class InfoPagesTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Launch.start();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        // The tab's rows are created only after the switch, so their presence is awaited before
        // any test clicks one.
        Launch.idleUntil(5, () -> main.findViewById(R.id.rl_about) != null);
    }

    @After
    public void tearDown() {
        Launch.stop();
    }

    private Activity open(int row) throws Exception {
        main.findViewById(row).performClick();
        return Launch.follow(main);
    }

    private static List<String> texts(Activity a) {
        return Launch.visibleTexts(a.getWindow().getDecorView(), 0);
    }

    /** The WebView's part: the page it was told to load, fetched as it would (through the proxy). */
    private static String page(Activity a) throws Exception {
        String url = shadowOf((WebView) a.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The URL is passed as the assertion message so that a bad status names the page that
        // failed.
        assertEquals(url, 200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\A" delimiter matches only at the start of the input, so next() returns the
            // whole body as a single token. An empty body would throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void aboutContactAndFeedbackOpenWithTheirContent() throws Exception {
        assertTrue(texts(open(R.id.rl_about)).containsAll(Arrays.asList("关于UCG", "UCG电子杂志，随时随地阅读最新的游戏杂志")));
        Activity contact = open(R.id.rl_contact_us);
        String email = contact.getString(R.string.contact_email);
        assertTrue(texts(contact).containsAll(Arrays.asList("联系我们", "客服邮箱：" + email)));
        Activity feedback = open(R.id.rl_feedback);
        assertTrue(texts(feedback).contains("反馈"));
        // Sending with an empty field only raises a toast and starts nothing.
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        // The second send hands the text to a mail app through an ACTION_SENDTO intent. Its
        // address is the contact_email string resource, the same one the contact page shows.
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + email, mail.getDataString());
        // The check is startsWith because the mail text may carry more after the typed words.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("希望增加夜间模式"));
        // The feedback screen closes itself once the mail intent is sent.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void faqAndPrivacyOpenTheirWebPages() throws Exception {
        Activity faq = open(R.id.rl_fq);
        assertTrue(texts(faq).contains("常见问题与更新日志"));
        assertTrue(page(faq).contains("常见问题与更新日志"));
        Activity privacy = open(R.id.rl_privacy);
        // The privacy page must load AppConfig.PRIVACY_URL exactly, while the FAQ page is checked
        // only by its content.
        assertEquals(AppConfig.PRIVACY_URL, shadowOf((WebView) privacy.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        assertTrue(page(privacy).contains("隐私政策与用户协议"));
    }
}
