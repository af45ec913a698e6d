/*
 * Builds the system notification for each incoming push message on the channel named by
 * message_notify_channel_id, with the message's title, text and ticker and the push icon.
 */
package com.renleria.vgmagazine.services;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.utils.Logs;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class MyUmengMessageHandler extends UmengMessageHandler {

    @Override
    public Notification getNotification(Context context, UMessage uMessage) {

        Logs.loge("mPushAgent", "getNotification uMessage=" + uMessage.extra);

        int type = 0;
        int messageType = 0;

        // The extras are parsed only when push is enabled in stored settings and the message
        // carries extras; a missing or non-numeric value makes Integer.valueOf throw, which leaves
        // the field at 0.
        if (BaseApplication.get("KEY_PUSH_ENABLE", true) && uMessage.extra != null) {
            try {
                type = Integer.valueOf(uMessage.extra.get("type"));
            } catch (Exception e) {

            }
            try {
                messageType = Integer.valueOf(uMessage.extra.get("message_type"));
            } catch (Exception e) {

            }
        }

        // The large icon comes from getLargeIcon inherited from UmengMessageHandler, and
        // auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.message_notify_channel_id))
                .setSmallIcon(R.mipmap.icon_push)
                .setLargeIcon(getLargeIcon(context, uMessage))
                .setContentTitle(uMessage.title)
                .setContentText(uMessage.text)
                .setTicker(uMessage.ticker)
                .setAutoCancel(true);
        return builder.build();
    }
}
