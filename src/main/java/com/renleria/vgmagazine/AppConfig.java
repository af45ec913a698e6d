package com.renleria.vgmagazine;

import android.os.Environment;

/**
 * App-wide keys, addresses, switches and third-party ids. The PARAM_* values are defaults that a
 * run may change; the switches default to showing what they guard.
 */
public class AppConfig {
    /** Preference key of the developer switch that points the app at the debug servers. */
    public static final String KEY_IS_DEBUG_MODE = "KEY_IS_DEBUG_MODE";
    /** Folder on external storage where older versions kept downloaded magazines. */
    public static final String DOWN_PDF = Environment.getExternalStorageDirectory().getPath() + "/UCG/Shelf";

    /**
     * Not final, so a run can turn the subscription entry off.
     */
    public static boolean PARAM_SUBSCRIBE_SHOW = true;
    /**
     * Not final, so a run can turn the recharge entry off.
     */
    public static boolean PARAM_RECHARGE_SHOW = true;
    /** Web shop page shown in the shop tab. */
    public static String PARAM_SHOP_ADDRESS = "http://app.backend.example/shop/index.html";
    /** Host put into R.string.privacy_url. */
    public static String PARAM_WEB_HOST = "http://app.backend.example";
    /**
     * Final and fixed, unlike PARAM_WEB_HOST, so changing that host at run time leaves this
     * address as it is.
     */
    public static final String PRIVACY_URL = "http://app.backend.example/privacy.html";
    /** Link that a shared magazine points to. */
    public static final String ACTION_URL = "http://app.backend.example/download.html";

    /**
     * Ids and secrets for Umeng, push, and WeChat, QQ and Weibo sharing.
     */
    public static final String UMENG_KEY = "YOUR_UMENG_KEY";
    public static final String UMENG_PUSH_SECRET = "YOUR_UMENG_PUSH_SECRET";
    public static final String WX_APPID = "YOUR_WX_APPID";
    public static final String WX_APPSECRET = "YOUR_WX_APPSECRET";
    public static final String QQ_APPID = "YOUR_QQ_APPID";
    public static final String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";
    public static final String WEIBO_APPID = "YOUR_WEIBO_APPID";
    public static final String WEIBO_APPSECRET = "YOUR_WEIBO_APPSECRET";
}
