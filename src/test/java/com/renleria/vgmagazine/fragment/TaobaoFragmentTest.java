/*
 * Tests the web shop tab under Robolectric, with the test acting as the WebView's engine. open()
 * starts the main activity, clicks tab index 2, waits for the fragment tagged "taobao" and keeps
 * the activity and the fragment's WebView in fields that the helpers read, so each test must call
 * it first. After every load the test calls loaded() and then backShown(): loaded() records the
 * last requested URL in the shadow's history, and backShown() reports progress 100 and reads the
 * back arrow's visibility. The bridge methods vgtime_create and vgtime_jump are called directly
 * with JSON text, in place of the page's script.
 */
package com.renleria.vgmagazine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.Launch;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.WebviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The web shop tab. The WebView's engine is the host here: the test calls the page's bridge
 * ("vgtime") and reports loading progress as the engine would; the app's code does the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launch.RealTabHost.class, Launch.RealTabSpec.class})
public class TaobaoFragmentTest {
    // Set by open() and read by the helpers, so it is null until open() has run in a test.
    private MainActivity main;
    private WebView browser;

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so each test's Launch.start()
        // follows a stop.
        Launch.stop();
    }

    private TaobaoFragment open() throws Exception {
        main = Launch.start();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        // The fragment is looked up by tag until Launch.idleUntil gives up at the limit passed as
        // 10; the test fails here if it never appears.
        assertTrue(Launch.idleUntil(10, () -> main.getSupportFragmentManager().findFragmentByTag("taobao") != null));
        TaobaoFragment shop = (TaobaoFragment) main.getSupportFragmentManager().findFragmentByTag("taobao");
        // The fragment's own WebView is kept so the shadow calls below act on the view the app
        // drives.
        browser = shop.browser;
        return shop;
    }

    /** The engine has loaded the page last asked for: it enters the page history. */
    private void loaded() {
        // Without this entry the shadow's history would not grow, so the back-arrow checks would
        // see no page to go back to.
        shadowOf(browser).pushEntryToHistory(shadowOf(browser).getLastLoadedUrl());
    }

    /** The engine reports the page done; the back arrow follows. */
    private boolean backShown() {
        // Progress 100 is the value a finished page reports, and the fragment is expected to
        // update the arrow on it.
        shadowOf(browser).getWebChromeClient().onProgressChanged(browser, 100);
        return main.iv_back_left.getVisibility() == View.VISIBLE;
    }

    @Test
    public void webShopLoadsOpensAndGoesBack() throws Exception {
        TaobaoFragment shop = open();
        // The first page the tab loads is the configured shop address.
        assertEquals(AppConfig.PARAM_SHOP_ADDRESS, shadowOf(browser).getLastLoadedUrl());
        assertEquals("商城", ((android.widget.TextView) main.findViewById(R.id.tv_main_title)).getText().toString());
        loaded();
        // With a single history entry there is nothing to go back to, so the arrow stays hidden.
        assertFalse(backShown());

        // create opens the link in a new WebviewActivity and leaves this WebView where it is.
        shop.vgtime_create("{\"website\":\"http://app.backend.example/shop/item1.html\"}");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.backend.example/shop/item1.html", page.getStringExtra(WebviewActivity.BUNDLE_WEB_URL));

        // jump loads the link into the same WebView instead of starting a screen.
        shop.vgtime_jump("{\"website\":\"https://app.backend.example/shop/list2.html\"}");
        assertEquals("https://app.backend.example/shop/list2.html", shadowOf(browser).getLastLoadedUrl());
        loaded();
        // Two entries in history now, so the arrow is expected to show.
        assertTrue(backShown());
        main.iv_back_left.performClick();
        // The arrow's click is expected to call goBack exactly once.
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        assertFalse(backShown());
    }

    /** Links the bridge and the page hand over that are not web pages. */
    @Test
    public void nonWebLinksAreIgnoredOrHandedToTheSystem() throws Exception {
        TaobaoFragment shop = open();
        // Each input below is either not JSON, lacks a "website" field, or holds a non-http(s)
        // link; none may start a screen or load a page.
        shop.vgtime_create("{\"website\":\"javascript:alert(1)\"}");
        shop.vgtime_create("{}");
        shop.vgtime_create("");                 // not JSON: ignored, the app goes on
        shop.vgtime_create("item1.html");
        shop.vgtime_jump("");
        shop.vgtime_jump("list2.html");
        shop.vgtime_jump("{\"website\":\"taobao://item.taobao.com/item.htm?id=1\"}");
        assertNull(shadowOf(main).getNextStartedActivity());
        // The WebView still shows the first shop page, so none of the jump calls loaded anything.
        assertEquals(AppConfig.PARAM_SHOP_ADDRESS, shadowOf(browser).getLastLoadedUrl());

        // false lets the WebView load an https link itself.
        assertFalse(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "https://app.backend.example/a.html"));
        // true means the app took a tel link and handed it to the system as an ACTION_VIEW intent,
        // checked next.
        assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "tel:10086"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }
}
