/*
 * Connects magazine downloads in the FileDownloader library to a local task table. addTaskToDb
 * stores a task's numbered tag values through TasksManagerDBController, while taskSparseArray
 * keeps live BaseDownloadTask objects keyed by id for view holders. onCreate binds the download
 * service and registers a connect listener that tells an activity to refresh; onDestroy must
 * follow it to unregister that listener and drop the held tasks. Read methods reload rows from the
 * database on each call and cache them in modelList, while status, size and progress queries go
 * straight to FileDownloader. Callers share one instance through getImpl.
 */
package com.renleria.vgmagazine.download;

import android.content.Context;
import android.util.SparseArray;

import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.base.BaseTaskViewHolder;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TasksManager {
    /**
     * Keys for BaseDownloadTask.getTag(int). addTaskToDb reads every key, and book id, encrypt
     * flag, trial flag, type id and user id must hold Integer values.
     */
    public final static int TAG_TASK_NAME = 0;
    public final static int TAG_TASK_BOOKID = 1;
    public final static int TAG_TASK_ISENCRYPT = 2;
    public final static int TAG_TASK_COVER = 3;
    public final static int TAG_TASK_ISTRIAL = 4;
    public final static int TAG_TASK_ISSN = 5;
    public final static int TAG_TASK_TYPEID = 6;
    public final static int TAG_TASK_MOBILEURL = 7;
    public final static int TAG_TASK_NORMALURL = 8;
    public final static int TAG_TASK_MAGAZINE_DATE = 9;
    public final static int TAG_TASK_PUBLISH_DATE = 10;
    public final static int TAG_TASK_TYPE_NAME = 11;
    public final static int TAG_TASK_USERID = 12;

    private TasksManagerDBController dbController;
    /**
     * Live tasks by download id, kept only in memory and apart from the table, so clearing it
     * leaves stored rows intact.
     */
    private SparseArray<BaseDownloadTask> taskSparseArray = new SparseArray<>();
    /**
     * Last result of a database read; most read methods overwrite it and return this same list
     * object.
     */
    private List<TasksManagerModel> modelList;
    /**
     * The listener onCreate registered, kept so a later onCreate or onDestroy can remove it.
     */
    private FileDownloadConnectListener listener;

    /**
     * Opens the task database and loads every row; later reads reload anyway.
     */
    public TasksManager() {
        dbController = new TasksManagerDBController();
        modelList = dbController.getAllTasks();
    }

    /**
     * Class initialization runs once, so getImpl builds the shared instance on its first call and
     * returns that same object afterwards.
     */
    private static final class HolderClass {
        private static final TasksManager INSTANCE = new TasksManager();
    }

    public static TasksManager getImpl() {
        return HolderClass.INSTANCE;
    }

    /**
     * Stores the task under its id, replacing any earlier task with the same id; the log line only
     * reads tags.
     */
    public void addTaskForViewHoder(final BaseDownloadTask task) {
        Logs.loge("addTaskForViewHoder", "bookid=" + task.getTag(TAG_TASK_BOOKID)
                + " isencrypt=" + task.getTag(TAG_TASK_ISENCRYPT)
                + " cover=" + task.getTag(TAG_TASK_COVER)
                + " istrail=" + task.getTag(TAG_TASK_ISTRIAL));
        taskSparseArray.put(task.getId(), task);
    }

    public void addTaskToDb(final BaseDownloadTask task) {
        Logs.loge("addTaskToDb", "addTaskToDb userid-" + task.getTag(TasksManager.TAG_TASK_USERID));

        //如果是新增的购买任务，删掉没下载完成的试读任务
        if ((int)task.getTag(TasksManager.TAG_TASK_ISTRIAL) != 1) {
            //UGP试读
            if ((int)task.getTag(TasksManager.TAG_TASK_TYPEID) == 11) {
                // Type 11 deletes only this user's trial rows for the book, so another user's
                // trial of the same book stays.
                dbController.removeUGPTrialTask((int) task.getTag(TasksManager.TAG_TASK_BOOKID), (int)task.getTag(TasksManager.TAG_TASK_USERID));

            } else {
                // Other types delete every trial row for the book, whatever its user id.
                dbController.removeUCGTrialTask((int) task.getTag(TasksManager.TAG_TASK_BOOKID));
            }

        }
        // String tags pass through String.valueOf, so a missing one is stored as the text "null".
        // A missing or non-Integer int tag makes its cast throw instead.
        dbController.addTask(String.valueOf(task.getTag(TAG_TASK_NAME)),
                task.getUrl(), task.getPath(),
                (int) task.getTag(TAG_TASK_BOOKID),
                (int) task.getTag(TAG_TASK_ISENCRYPT),
                String.valueOf(task.getTag(TAG_TASK_COVER)),
                (int) task.getTag(TAG_TASK_ISTRIAL),
                String.valueOf(task.getTag(TAG_TASK_ISSN)),
                (int) task.getTag(TAG_TASK_TYPEID),
                String.valueOf(task.getTag(TAG_TASK_MOBILEURL)),
                String.valueOf(task.getTag(TAG_TASK_NORMALURL)),
                String.valueOf(task.getTag(TAG_TASK_MAGAZINE_DATE)),
                String.valueOf(task.getTag(TAG_TASK_PUBLISH_DATE)),
                String.valueOf(task.getTag(TAG_TASK_TYPE_NAME)),
                (int) task.getTag(TAG_TASK_USERID));
    }

    /**
     * Deletes the row only; a task held in taskSparseArray under that id stays.
     */
    public void removeTaskToDb(final int id) {
        Logs.loge("removeTaskToDb", "removeTaskToDb id="+id);
        dbController.removeTask(id);
    }

    /**
     * Drops the in-memory task only; its database row stays.
     */
    public void removeTaskForViewHolder(final int id) {
        taskSparseArray.remove(id);
    }

    /**
     * Empties the in-memory map; rows and downloaded files are untouched.
     */
    public void releaseTask() {
        taskSparseArray.clear();
    }

    /**
     * Attaches the holder with the single-argument setTag, which is separate from the keyed tags
     * that addTaskToDb reads. An id that addTaskForViewHoder never registered is ignored.
     */
    public void updateViewHolder(final int id, final BaseTaskViewHolder holder) {
        final BaseDownloadTask task = taskSparseArray.get(id);
        if (task == null) {
            return;
        }

        task.setTag(holder);
    }

    /**
     * Binds the download service and swaps in a new connect listener. Removing the previous
     * listener first keeps repeated calls from stacking listeners.
     */
    public void onCreate(final WeakReference<BaseActivity> activityWeakReference) {

        FileDownloader.getImpl().bindService();

        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }

        // Both connection changes ask the activity to refresh, since isReady and the status
        // queries can answer differently afterwards. The weak reference lets a finished activity
        // be collected, and a cleared reference is skipped.
        listener = new FileDownloadConnectListener() {

            @Override
            public void connected() {
                if (activityWeakReference != null
                        && activityWeakReference.get() != null) {
                    activityWeakReference.get().postNotifyDataChanged();
                }
            }

            @Override
            public void disconnected() {
                if (activityWeakReference != null
                        && activityWeakReference.get() != null) {
                    activityWeakReference.get().postNotifyDataChanged();
                }
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    /**
     * Pairs with onCreate: it unregisters the listener and forgets in-memory tasks, but does not
     * unbind the service or touch rows.
     */
    public void onDestroy() {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
        listener = null;
        releaseTask();
    }

    /**
     * True once the service bound in onCreate reports a connection.
     */
    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * Reloads every row, then indexes into them. There is no ORDER BY, so positions follow
     * whatever order SQLite returns, and an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public TasksManagerModel get(final int index) {
        modelList = dbController.getAllTasks();
        return modelList.get(index);
    }

    /**
     * Reloads every row and scans for a matching id; returns null when none matches.
     */
    public TasksManagerModel getbyId(final int id) {
        modelList = dbController.getAllTasks();
        for(TasksManagerModel tasksManagerModel : modelList){
            if(tasksManagerModel.getId() == id){
                return tasksManagerModel;
            }
        }
        return null;
    }

    /**
     * True only when a row exists and a file is present at its stored path, so a row whose file
     * was deleted counts as absent.
     */
    public boolean isExist(final int id) {
        return getbyId(id) != null && new File(getbyId(id).getPath()).exists();
    }

    /**
     * Asks FileDownloader rather than the table; pass the result to isDownloaded or isDownloading.
     */
    public int getStatus(final int id, final String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public long getTotal(final int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public long getSoFar(final int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    /**
     * Counts rows by loading all of them.
     */
    public int getTaskCounts() {
        modelList = dbController.getAllTasks();
        return modelList.size();
    }

    public List<TasksManagerModel> getAllUCGTasks() {
        modelList = dbController.getAllUCGTasks();
        return modelList;
    }

    /**
     * With no user_2, a fresh empty list is returned and modelList keeps its old value. Otherwise
     * only that user's type 11 rows are loaded.
     */
    public List<TasksManagerModel> getAllUGPTasks() {
        if (BaseApplication.getInstance().getUser_2() == null){
            return new ArrayList<>();
        }
        modelList = dbController.getAllUGPTasks(BaseApplication.getInstance().getUser_2().getId());
        return modelList;
    }

    public List<TasksManagerModel> getTaskByPath(final String path) {
        Logs.loge("getTaskByPath","getTaskByPath path="+path);
        modelList = dbController.getTaskByPath(path);
        return modelList;
    }

    /**
     * Moves a row to a new id and path; taskSparseArray is not updated.
     */
    public void updateTaskById(final int newId, final String newPath, final int oldId) {
        Logs.loge("updateTaskById","updateTaskById newId="+newId+" newPath="+newPath+" oldId="+oldId);
        dbController.updateTaskById(newId,newPath, oldId);
    }

    /**
     * Builds the path from the url's last segment with its extension removed, under a folder named
     * after the user id. Example: url ".../a/b.pdf" with userId 7 gives pdfDir + "/7/b". A userId of
     * -1 skips the folder. If the last "." comes before the last "/", the extension is kept.
     */
    public static String getFileDownloadPath(final Context context,final String url,final int userId) {
        // With no "/", e.g. "b.pdf", the name gets no leading slash, so userId 7 yields pdfDir +
        // "/7b". With neither "/" nor ".", the whole url is used.
        int startIndex = url.lastIndexOf("/");
        int endIndex = url.lastIndexOf(".");
        String suffix = url;
        if(startIndex != -1 || endIndex != -1){
            if (startIndex == -1){
                suffix = url.substring(0,endIndex);
            }else if (endIndex == -1){
                suffix = url.substring(startIndex);
            }else if(startIndex < endIndex){
                suffix = url.substring(startIndex, endIndex);
            }else {
                suffix = url.substring(startIndex);
            }
        }
        // The user id folder goes in front of the name, which already starts with "/" when the url
        // has one.
        if (userId != -1){
            suffix = "/"+userId + suffix;
        }
        return Utils.getPdfDir(context) + suffix;
    }

    /**
     * Only the completed status counts as downloaded.
     */
    public boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }

    /**
     * Pending, connected and progress count as active; paused, error and every other status do
     * not.
     */
    public boolean isDownloading(int status) {
        return status == FileDownloadStatus.pending
                || status == FileDownloadStatus.connected
                || status == FileDownloadStatus.progress;
    }


}
