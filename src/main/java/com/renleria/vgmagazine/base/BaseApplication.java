/*
 * Application subclass that starts process-wide services and also serves as a static key-value
 * store over one private SharedPreferences file. onCreate stores the instance and the application
 * context first, because every static preference helper reaches the file through context(), and
 * onCreate itself reads the push flags through them. It then sets up the file downloader with a
 * global monitor, creates a high-importance notification channel on Android 8.0 and later, starts
 * the Umeng push SDK with the APK's channel, and configures sharing. The user restored by
 * Utils.readProduct is kept in memory for fragments and activities to read through getUser_2.
 */
package com.renleria.vgmagazine.base;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.bean.UserDetailBean_V2;
import com.renleria.vgmagazine.download.GlobalMonitor;
import com.renleria.vgmagazine.services.MyUmengMessageHandler;
import com.renleria.vgmagazine.services.MyUmengNotificationClickHandler;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Utils;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.FileDownloader;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.Set;

public class BaseApplication extends MultiDexApplication {

    private final static String TAG = "BaseApplication";

    /**
     * Set in onCreate; context() casts it to BaseApplication, so context() returns null until
     * onCreate has run.
     */
    static Context _context;
    static Resources _resource;

    /**
     * Written only by the push registration callback, so it stays null until registration
     * succeeds.
     */
    String device_Token;// 记录友盟推送

    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static BaseApplication baseApplication;

    /**
     * In-memory user: restored at startup when one was stored, replaced by setUser, and set to
     * null by BaseFragment.logout.
     */
    private UserDetailBean_V2 user;


    public static BaseApplication getInstance() {
        return baseApplication;
    }

    /**
     * Every static preference helper below goes through here, so a helper called before onCreate
     * sets _context fails when getSharedPreferences is called on null.
     */
    public static synchronized BaseApplication context() {
        return (BaseApplication) _context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate runs any code that may live outside the
        // main dex.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.loge(TAG,"onCreate");
        baseApplication = this;

        // Must be set before the get calls further down, which read preferences through context().
        _context = getApplicationContext();
        _resource = _context.getResources();
        FileDownloader.setup(this);
        // Registers GlobalMonitor to observe every task that FileDownloader runs.
        FileDownloadMonitor.setGlobalMonitor(GlobalMonitor.getImpl());

        // Channel name embedded in the APK, passed to UMConfigure.init below.
        String channel = WalleChannelReader.getChannel(this);


        //独立notification 适配8.0以上系统
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel with an ID that already exists does not add a second channel, so
            // this can run on every launch.
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.message_notify_channel_id),
                    getString(R.string.message_notify_channel_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // Must run before PushAgent is used below; the key and push secret come from AppConfig.
        UMConfigure.init(this, AppConfig.UMENG_KEY, channel
                , UMConfigure.DEVICE_TYPE_PHONE, AppConfig.UMENG_PUSH_SECRET);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        //注册推送服务，每次调用register都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logs.loge("mPushAgent", "onSuccess deviceToken=" + deviceToken);
                // device_Token stays null until this callback has run.
                device_Token = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
                Logs.loge("mPushAgent", "onFailure s=" + s + " s1=" + s1);
            }
        });

        // Start and end are both 0:00, so the quiet window is empty.
        mPushAgent.setNoDisturbMode(0, 0, 0, 0);
        //设置多少秒内相同推送不响铃声和振动
        mPushAgent.setMuteDurationSeconds(0);
        //设置显示消息条数
        mPushAgent.setDisplayNotificationNumber(0);

        // Push stays on unless false was stored under KEY_PUSH_ENABLE; clearUserinf removes that
        // key, so after it the default true applies again.
        if (get("KEY_PUSH_ENABLE", true)) {

            mPushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {

                    Logs.loge("mPushAgent", "enable onSuccess");
                }

                @Override
                public void onFailure(String s, String s1) {
                    Logs.loge("mPushAgent", "enable onFailure s=" + s + " s1=" + s1);

                }
            });
        } else {
            mPushAgent.disable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    Logs.loge("mPushAgent", "disable onSuccess");
                }

                @Override
                public void onFailure(String s, String s1) {
                    Logs.loge("mPushAgent", "disable onFailure s=" + s + " s1=" + s1);
                }
            });
        }

        // The test tag is added only when the debug flag was stored as true; a missing key counts
        // as false.
        if (get(AppConfig.KEY_IS_DEBUG_MODE, false)) {
            //添加测试标签
            mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                    Logs.loge("mPushAgent", "addTags onMessage isSuccess=" + isSuccess);
                }
            }, "vgtime_test_device");
        }

        mPushAgent.setMessageHandler(new MyUmengMessageHandler());

        mPushAgent.setNotificationClickHandler(new MyUmengNotificationClickHandler());



        /* 设置微信的appId和AppSecret */
        PlatformConfig.setWeixin(AppConfig.WX_APPID, AppConfig.WX_APPSECRET);
        /* 设置QQ的appId和AppKey */
        PlatformConfig.setQQZone(AppConfig.QQ_APPID, AppConfig.QQ_APP_SECRET);
        /*设置新浪微博的appKey和appSecret */
        PlatformConfig.setSinaWeibo(AppConfig.WEIBO_APPID, AppConfig.WEIBO_APPSECRET, "https://api.weibo.com/oauth2/default.html");
        // Starts the share SDK after the platform keys above are set.
        UMShareAPI.get(_context);

        // On a cold start this makes getUser_2 non-null right away; a null result leaves user
        // null.
        UserDetailBean_V2 userDetail = Utils.readProduct();
        if (userDetail != null) {
            setUser(userDetail);
        }
    }

    /**
     * The application context has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is
     * required; returning this lets calls be chained.
     */
    public BaseApplication startActivity(Class<?> activity) {
        Intent i = new Intent(this, activity);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(i);
        return this;
    }

    public UserDetailBean_V2 getUser_2() {
        return user;
    }

    public void setUser(UserDetailBean_V2 user) {
        this.user = user;
    }


    /**
     * Set once in the static block and read by apply(Editor) to choose between apply and commit.
     */
    private static boolean sIsAtLeastGB;
    /**
     * Every helper below reads and writes this one file in MODE_PRIVATE.
     */
    private static String PREF_NAME = "creativelocker.pref";

    static {
        // gingerbread，then 9
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sIsAtLeastGB = true;
        }
    }

    public static boolean get(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * The returned set must not be modified in place; BaseFragment.startDownload copies it before
     * adding to it.
     */
    public static Set<String> get(String key, Set<String> defaultValue) {
        return getPreferences().getStringSet(key, defaultValue);
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static int get(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static String get(String key, String defaultObject) {
        return getPreferences().getString(key, defaultObject);
    }

    /**
     * Each setter opens its own editor and saves one key, so several writes mean several separate
     * saves.
     */
    public static void set(String key, boolean value) {
        Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        apply(editor);
    }

    public static void set(String key, Set<String> value) {
        Editor editor = getPreferences().edit();
        editor.putStringSet(key, value);
        apply(editor);
    }

    public static void set(String key, int value) {
        Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        apply(editor);
    }

    public static void set(String key, String value) {
        Editor editor = getPreferences().edit();
        editor.putString(key, value);
        apply(editor);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void apply(Editor editor) {
        // apply returns at once and writes to disk in the background; commit blocks until the
        // write ends and is used only below Gingerbread.
        if (sIsAtLeastGB) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static SharedPreferences getPreferences() {
        // Not cached: each call looks the file up by name through the context.
        return context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes the recent-search list, the push preference and the KEY_USER_PRODUCT key in one
     * blocking commit; other keys, such as the per-user download queues BaseFragment stores,
     * remain.
     */
    public static void clearUserinf() {
        Editor editor = context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();

        editor.remove("KEY_RECENT_SEARCH");

        editor.remove("KEY_PUSH_ENABLE");
        editor.remove("KEY_USER_PRODUCT");

        editor.commit();
    }

    /**
     * Removes one key with a blocking commit, unlike the setters above, which go through apply.
     */
    public static void clearSharedKey(String key) {
        Editor editor = context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }


    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Pins fontScale to 1 so the system font-size setting does not resize the app's text;
        // updateConfiguration writes it back into these Resources, so later calls see 1 and skip
        // this branch.
        if (configuration.fontScale != 1) {//非默认值
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}
