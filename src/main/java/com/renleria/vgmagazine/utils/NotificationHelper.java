/*
 * Drives one download-status notification under a fixed id. createNotification posts it at 0%,
 * progressUpdate rewrites its percentage text, completed points it at an APK install intent and
 * opens the installer, and cancel removes it. One Builder is shared across calls, so the title,
 * icon and auto-cancel set at creation carry into later updates. createNotification must run
 * first, since only it fetches the NotificationManager that the other methods use.
 */
package com.renleria.vgmagazine.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class NotificationHelper {

	// Notification
	private CharSequence mContentTitle;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private PendingIntent mContentIntent;
	// Context
	private Context mContext;

	/**
	 * The same id is passed on every notify, so each call replaces the earlier notification rather
	 * than adding another.
	 */
	private int NOTIFICATION_ID = 1;
	
	Notification.Builder builder;

	public NotificationHelper(Context ctx) {
		mContext = ctx;
		builder = new Notification.Builder(mContext);
	}

	public void createNotification() {
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mContentTitle = "正在下载";
		Intent notificationIntent = new Intent();
		mContentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);
		builder.setTicker("开始下载").setAutoCancel(true)
				.setContentTitle(mContentTitle).setContentText("0% 完成")
				.setContentIntent(mContentIntent)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setWhen(System.currentTimeMillis());

		mNotification = builder.getNotification();
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void progressUpdate(int percentageComplete) {
		// Only the text changes; for example, 42 yields "42% 完成".
		builder.setContentText(percentageComplete + "% 完成");
		mNotification = builder.getNotification();

		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void completed(String filename) {
		// Find out where the file is and where to install from.
		File apkFile = new File(filename);
		Logs.loge("completed", "fileName=" + filename);

		Intent install = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri contentUri = FileProvider.getUriForFile(mContext, "com.renleria.vgmagazine.provider", apkFile);
			install.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		}

		PendingIntent installIntent = PendingIntent.getActivity(mContext, 0,
				install, 0);

		builder.setContentTitle("下载完成,点击安装");
		builder.setContentText("");
		builder.setContentIntent(installIntent);
		mNotification = builder.getNotification();

		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		// Besides updating the notification, the installer is opened at once.
		mContext.startActivity(install);
	}

	public void cancel() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

}
