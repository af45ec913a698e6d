/*
 * Static helpers that read device and app facts: SDK level, version code and name, device id,
 * storage state, screen metrics and hardware keys. One further routine turns keywords in a string
 * into clickable links in a TextView. The methods share no state, and each reads straight from the
 * platform APIs or the Context it is given.
 */
package com.renleria.vgmagazine.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

public class AndroidUtil {

    //获取系统api
    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean canMakeSmores() {
        // True from API 23 upward, because LOLLIPOP_MR1 is API 22.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }
    //获取版本号

    public static int getAppVersionCode(Context context) {
        // Returns 0 when the package lookup fails.
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return code;
    }


    public static String getAppVersionName(Context context) {
        // The "1.0.0" default survives only when the lookup throws; a null or empty versionName
        // returns an empty string instead.
        String versionName = "1.0.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if ((versionName == null) || (versionName.length() <= 0)) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
            Utils.showToast(e.getMessage().toString());
        }
        return versionName;
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when the device offers no telephony service.
        if (tm == null)
            return null;
        String imei = tm.getDeviceId();
        return imei;
    }

    public static boolean existSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static float getDensity(Context context) {
        return context.getApplicationContext().getResources()
                .getDisplayMetrics().density;
    }

    public static final Display getScreenSize(Context activity) {
        // The Context must be an Activity, otherwise the cast throws ClassCastException.
        return ((Activity) activity).getWindowManager().getDefaultDisplay();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    //处理关键字添加超链接
    public static void key_url(String url, TextView tv) {

        // replaceAll treats its first argument as a regular expression and rewrites every
        // occurrence, including ones inside longer words, so "without" also gets its "with"
        // linked. Inserted markup is not rescanned.
        url = url.replaceAll("spine", "<a  href='http://journals.lww.com" +
                "/spinejournal/pages/default.aspx'>spine</a>");
        url = url.replaceAll("with", "<a  style=\"color:#ff0000;\"  href='http://www.google.com'>with</a>");
        tv.setText((Spannable) Html.fromHtml(url));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        // The builder copies only the text, so every span, including any styling produced by the
        // HTML, is dropped. Only the first two URLSpans in array order are put back at their old
        // ranges; for example, "spine with with" makes three links, and only two of them survive.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // The spans are removed and the first two links are set on the text again.
            style.clearSpans();// should clear old spans
            int j = -1;
            for (URLSpan urlSpan : urls) {
                j += 1;
                if (j == 2)
                    break;// [0] is site [1] is google
                style.setSpan(urlSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }
    }

    public static String getMobileType() {
        return Build.MODEL;
    }

    /**
     * 判断是否有虚拟按键(实体按键)
     */
    @SuppressLint("NewApi")
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Reports a navigation bar only when the device has neither a permanent menu key nor a
        // hardware back key.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getScreenPoint(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Below API 13 the older getWidth and getHeight are used; from API 13 on, getSize fills
        // the Point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            return new Point(display.getWidth(), display.getHeight());
        } else {
            Point point = new Point();
            display.getSize(point);
            return point;
        }
    }
}
