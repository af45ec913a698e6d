package com.renleria.vgmagazine;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.renleria.vgmagazine.base.BaseApplication;

/**
 * The app's own BaseApplication, with the phone's part done before it starts: Android binds the
 * services the manifest declares (FileDownloader's) and refuses the others (push's ChannelService and
 * the services it hands messages to are not declared). Push binds from its own thread while the
 * application starts, so this is told to Robolectric before BaseApplication.onCreate runs.
 */
public class HostApplication extends BaseApplication {
    @Override
    public void onCreate() {
        System.setProperty("robolectric.bindRealServices", "true");
        for (String undeclared : new String[]{"com.taobao.accs.ChannelService", "com.taobao.accs.data.MsgDistributeService",
                "org.android.agoo.client.MessageReceiverService"}) {
            shadowOf(this).declareComponentUnbindable(new ComponentName(this, undeclared));
        }
        shadowOf(this).declareActionUnbindable("org.agoo.android.intent.action.RECEIVE");
        super.onCreate();
    }
}
