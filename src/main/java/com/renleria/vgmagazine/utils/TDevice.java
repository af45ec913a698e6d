package com.renleria.vgmagazine.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renleria.vgmagazine.base.BaseApplication;

/**
 * Device state and actions: network, ids, version, soft keyboard and the app market.
 */
public class TDevice {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active. Every caller below checks for that.
        return cm.getActiveNetworkInfo();
    }

    public static boolean hasInternet() {
        NetworkInfo info = activeNetwork();
        // isConnected excludes a network that is still connecting.
        return info != null && info.isConnected();
    }

    /** True when the connection in use is WiFi. */
    public static boolean isWifiOpen() {
        NetworkInfo info = activeNetwork();
        // False while a mobile network is in use, even if WiFi is switched on.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The device id sent with requests. Apps may no longer read the IMEI, so ANDROID_ID stands for it. */
    public static String getIMEI() {
        String id = Settings.Secure.getString(BaseApplication.context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null: "" when the id cannot be read.
        return id == null ? "" : id;
    }

    /** The kind of connection in use ("WIFI", "MOBILE", ...), or "NONE". */
    public static String getNetState() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    public static String getVersionName() {
        Context context = BaseApplication.context();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Both branches give "" rather than null, so callers can concatenate the result.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showSoftKeyboard(View view) {
        // Focus first, because showSoftInput only opens the keyboard for the focused view.
        view.requestFocus();
        ((InputMethodManager) BaseApplication.context().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the keyboard of the view's window; a null view (no focus) does nothing. */
    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        ((InputMethodManager) BaseApplication.context().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Opens this app's page in the market app. */
    public static void openAppInMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed when context is not an Activity. Starting an activity from another context
        // without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
