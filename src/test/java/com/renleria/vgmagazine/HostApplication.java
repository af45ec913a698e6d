package com.renleria.vgmagazine;

import android.content.Intent;
import android.content.ServiceConnection;

import com.renleria.vgmagazine.base.BaseApplication;

/**
 * The app's own BaseApplication, with the phone's part done: Android binds the services the manifest
 * declares (FileDownloader's) and refuses the others (push binds, from its own threads, services and
 * actions that are not declared; Robolectric would answer those with a connection to no component).
 */
public class HostApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate, so binds made during the app's own start already reach real
        // services.
        System.setProperty("robolectric.bindRealServices", "true");
        super.onCreate();
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // resolveService is null for an intent no declared service answers; returning false is
        // what a phone reports for a service it cannot find.
        return getPackageManager().resolveService(service, 0) != null && super.bindService(service, conn, flags);
    }
}
