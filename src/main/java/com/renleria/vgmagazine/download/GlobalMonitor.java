/*
 * Logs each step of every download task and keeps two counters shared across its callbacks. A
 * batch request resets both counters; each per-task request start then raises markStart and each
 * task end raises markOver, so the log shows progress as over/started. One shared instance is
 * handed out by getImpl.
 */
package com.renleria.vgmagazine.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.renleria.vgmagazine.utils.Logs;

/**
 * Watches every download task: counts requests, starts and ends, and logs each step.
 */
public class GlobalMonitor implements FileDownloadMonitor.IMonitor {
    private static final String TAG = "GlobalMonitor";
    private static final GlobalMonitor instance = new GlobalMonitor();

    private int markStart;
    private int markOver;

    public static GlobalMonitor getImpl() {
        return instance;
    }

    @Override
    public void onRequestStart(int count, boolean serial, FileDownloadListener lis) {
        // Both counters are reset per batch, so the over/started figures logged in onTaskOver
        // count only the tasks of this batch.
        markStart = 0;
        markOver = 0;
        Logs.logd(TAG, "request start, tasks=" + count + " serial=" + serial);
    }

    @Override
    public void onRequestStart(BaseDownloadTask task) {
        markStart++;
        Logs.logd(TAG, "request start " + task.getUrl() + " started=" + markStart);
    }

    @Override
    public void onTaskBegin(BaseDownloadTask task) {
        Logs.logd(TAG, "task begin " + task.getUrl());
    }

    @Override
    public void onTaskStarted(BaseDownloadTask task) {
        Logs.logd(TAG, "task started " + task.getUrl());
    }

    @Override
    public void onTaskOver(BaseDownloadTask task) {
        // Counts every ending whatever task.getStatus() reports, so markOver can reach markStart
        // even when some tasks did not finish successfully.
        markOver++;
        Logs.logd(TAG, "task over " + task.getUrl() + " status=" + task.getStatus() + " over=" + markOver + "/" + markStart);
    }
}
