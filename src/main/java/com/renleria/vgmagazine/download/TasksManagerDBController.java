/*
 * Stores download task records in one SQLite table and converts rows to and from
 * TasksManagerModel. The constructor opens a writable database through TasksManagerDBOpenHelper
 * with the application's base context. Each read method runs a query, copies every column of each
 * row into a new model, and closes the cursor in a finally block. addTask derives the row id from
 * url and path with FileDownloadUtils.generateId, the id the download library gives a task with
 * that url and path, so TasksManager can find rows by a task's id. Deletes and updates match rows
 * with bound arguments on id, path, bookid, istrail or userid.
 */
package com.renleria.vgmagazine.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renleria.vgmagazine.base.BaseApplication;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class TasksManagerDBController {
    /**
     * Name used by every statement here; it must match the table the open helper creates, or each
     * query fails.
     */
    public static final String TABLE_NAME = "tasksmanger";
    /**
     * Opened in the constructor and shared by every method of this controller.
     */
    private final SQLiteDatabase db;

    public TasksManagerDBController() {
        // getWritableDatabase can create or upgrade the database file, so the first construction
        // does disk work on the calling thread.
        db = new TasksManagerDBOpenHelper(BaseApplication.getInstance().getBaseContext()).getWritableDatabase();
    }

    /**
     * Returns every row, across all users and types, as new models; an empty table gives an empty
     * list, not null.
     */
    public List<TasksManagerModel> getAllTasks(){
        // No ORDER BY, so list order is whatever SQLite returns.
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        List<TasksManagerModel> modelList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                TasksManagerModel model = new TasksManagerModel();
                // Each named column must exist in the table, because getColumnIndex returns -1 for
                // an unknown name; the same column mapping repeats in every read below.
                model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                model.setPath(cursor.getString(cursor.getColumnIndex("path")));
                model.setBookid(cursor.getInt(cursor.getColumnIndex("bookid")));
                model.setIsencrypt(cursor.getInt(cursor.getColumnIndex("isencrypt")));
                model.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                model.setIsTrail(cursor.getInt(cursor.getColumnIndex("istrail")));
                model.setIssn(cursor.getString(cursor.getColumnIndex("issn")));
                model.setTypeId(cursor.getInt(cursor.getColumnIndex("typeid")));
                model.setMobileurl(cursor.getString(cursor.getColumnIndex("mobileurl")));
                model.setNormalurl(cursor.getString(cursor.getColumnIndex("normalurl")));
                model.setMagazineDate(cursor.getString(cursor.getColumnIndex("magazinedate")));
                model.setPublishDate(cursor.getString(cursor.getColumnIndex("publishdate")));
                model.setTypeName(cursor.getString(cursor.getColumnIndex("typename")));
                model.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));

                modelList.add(model);
            }
        } finally {
            // The finally closes the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return modelList;
    }

    /**
     * Rows whose typeid is not 11, for all users. Rows with a NULL typeid also drop out, because
     * != with NULL is not true in SQL.
     */
    public List<TasksManagerModel> getAllUCGTasks(){
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE typeid != 11 ", null);
        List<TasksManagerModel> modelList = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                TasksManagerModel model = new TasksManagerModel();
                model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                model.setPath(cursor.getString(cursor.getColumnIndex("path")));
                model.setBookid(cursor.getInt(cursor.getColumnIndex("bookid")));
                model.setIsencrypt(cursor.getInt(cursor.getColumnIndex("isencrypt")));
                model.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                model.setIsTrail(cursor.getInt(cursor.getColumnIndex("istrail")));
                model.setIssn(cursor.getString(cursor.getColumnIndex("issn")));
                model.setTypeId(cursor.getInt(cursor.getColumnIndex("typeid")));
                model.setMobileurl(cursor.getString(cursor.getColumnIndex("mobileurl")));
                model.setNormalurl(cursor.getString(cursor.getColumnIndex("normalurl")));
                model.setMagazineDate(cursor.getString(cursor.getColumnIndex("magazinedate")));
                model.setPublishDate(cursor.getString(cursor.getColumnIndex("publishdate")));
                model.setTypeName(cursor.getString(cursor.getColumnIndex("typename")));
                model.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));

                modelList.add(model);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return modelList;
    }


    /**
     * Only type 11 rows owned by userId; in SQLite "==" is the same equality test as "=".
     */
    public List<TasksManagerModel> getAllUGPTasks(final int userId){
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE typeid == 11 AND userid == ? ", new String[]{String.valueOf(userId)});
        List<TasksManagerModel> modelList = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                TasksManagerModel model = new TasksManagerModel();
                model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                model.setPath(cursor.getString(cursor.getColumnIndex("path")));
                model.setBookid(cursor.getInt(cursor.getColumnIndex("bookid")));
                model.setIsencrypt(cursor.getInt(cursor.getColumnIndex("isencrypt")));
                model.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                model.setIsTrail(cursor.getInt(cursor.getColumnIndex("istrail")));
                model.setIssn(cursor.getString(cursor.getColumnIndex("issn")));
                model.setTypeId(cursor.getInt(cursor.getColumnIndex("typeid")));
                model.setMobileurl(cursor.getString(cursor.getColumnIndex("mobileurl")));
                model.setNormalurl(cursor.getString(cursor.getColumnIndex("normalurl")));
                model.setMagazineDate(cursor.getString(cursor.getColumnIndex("magazinedate")));
                model.setPublishDate(cursor.getString(cursor.getColumnIndex("publishdate")));
                model.setTypeName(cursor.getString(cursor.getColumnIndex("typename")));
                model.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));

                modelList.add(model);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return modelList;
    }

    /**
     * Every row of one user, of any type. SQLite column names ignore case, so userId matches the
     * userid column.
     */
    public List<TasksManagerModel> getUserTasks(final int userId) {
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE userId = ?", new String[]{String.valueOf(userId)});
        List<TasksManagerModel> modelList = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                TasksManagerModel model = new TasksManagerModel();
                model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                model.setPath(cursor.getString(cursor.getColumnIndex("path")));
                model.setBookid(cursor.getInt(cursor.getColumnIndex("bookid")));
                model.setIsencrypt(cursor.getInt(cursor.getColumnIndex("isencrypt")));
                model.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                model.setIsTrail(cursor.getInt(cursor.getColumnIndex("istrail")));
                model.setIssn(cursor.getString(cursor.getColumnIndex("issn")));
                model.setTypeId(cursor.getInt(cursor.getColumnIndex("typeid")));
                model.setMobileurl(cursor.getString(cursor.getColumnIndex("mobileurl")));
                model.setNormalurl(cursor.getString(cursor.getColumnIndex("normalurl")));
                model.setMagazineDate(cursor.getString(cursor.getColumnIndex("magazinedate")));
                model.setPublishDate(cursor.getString(cursor.getColumnIndex("publishdate")));
                model.setTypeName(cursor.getString(cursor.getColumnIndex("typename")));
                model.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));

                modelList.add(model);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return modelList;
    }

    /**
     * Looks up one id. The loop keeps the last matching row, and null means no row matched.
     */
    public TasksManagerModel getTask(final int id) {
        TasksManagerModel model = null;
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            while (cursor.moveToNext()) {
                model = new TasksManagerModel();
                model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                model.setPath(cursor.getString(cursor.getColumnIndex("path")));
                model.setBookid(cursor.getInt(cursor.getColumnIndex("bookid")));
                model.setIsencrypt(cursor.getInt(cursor.getColumnIndex("isencrypt")));
                model.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                model.setIsTrail(cursor.getInt(cursor.getColumnIndex("istrail")));
                model.setIssn(cursor.getString(cursor.getColumnIndex("issn")));
                model.setTypeId(cursor.getInt(cursor.getColumnIndex("typeid")));
                model.setMobileurl(cursor.getString(cursor.getColumnIndex("mobileurl")));
                model.setNormalurl(cursor.getString(cursor.getColumnIndex("normalurl")));
                model.setMagazineDate(cursor.getString(cursor.getColumnIndex("magazinedate")));
                model.setPublishDate(cursor.getString(cursor.getColumnIndex("publishdate")));
                model.setTypeName(cursor.getString(cursor.getColumnIndex("typename")));
                model.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Builds the model, inserts it and returns it. When url or path is empty, nothing is written
     * and null is returned.
     */
    public TasksManagerModel addTask(final String name, final String url, final String path, final int bookid, final int isencrypt, final String cover, final int istrail, final String issn, final int typeId, final String mobileUrl, final String normalUrl, final String magazinedate, final String publishDate, final String typename,final int userId) throws SQLiteConstraintException {
        // these are two necessary parameter.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }

        // The same url and path always give the same id, so adding a task twice targets the same
        // row id.
        final int id = FileDownloadUtils.generateId(url, path);

        final TasksManagerModel model = new TasksManagerModel();
        model.setId(id);
        model.setName(name);
        model.setUrl(url);
        model.setPath(path);
        model.setBookid(bookid);
        model.setIsencrypt(isencrypt);
        model.setCover(cover);
        model.setIsTrail(istrail);
        model.setIssn(issn);
        model.setTypeId(typeId);
        model.setMobileurl(mobileUrl);
        model.setNormalurl(normalUrl);
        model.setMagazineDate(magazinedate);
        model.setPublishDate(publishDate);
        model.setTypeName(typename);
        model.setUserId(userId);

        // insert returns -1 on failure instead of throwing, and that becomes the null return.
        final boolean succeed = db.insert(TABLE_NAME, null, model.toContentValues()) != -1;

        // the model is only returned when the insert succeeded
        return succeed ? model : null;
    }

    /**
     * Deletes trial rows (istrail 1) for the book across all users.
     */
    public boolean removeUCGTrialTask(final int bookid) {
        return db.delete(TABLE_NAME, " bookid = ? AND istrail = ? ", new String[]{String.valueOf(bookid),"1"}) != -1;
    }

    /**
     * Like removeUCGTrialTask, but limited to one user's rows.
     */
    public boolean removeUGPTrialTask(final int bookid,final int userId) {
        return db.delete(TABLE_NAME, " bookid = ? AND istrail = ? AND userid = ?", new String[]{String.valueOf(bookid),"1",String.valueOf(userId)}) != -1;
    }

    /**
     * Deletes by id; when no row matches, nothing is deleted and no error is raised.
     */
    public boolean removeTask(final int id) {
        return db.delete(TABLE_NAME, " id = ? ", new String[]{String.valueOf(id)}) != -1;
    }

    /**
     * Changes a row's id and path together and leaves its other columns unchanged.
     */
    public boolean updateTaskById(final int newId, final String newPath, final int oldId) {
        final ContentValues values = new ContentValues();
        values.put("id", newId);
        values.put("path", newPath);
        return db.update(TABLE_NAME, values, " id = ? ", new String[]{String.valueOf(oldId)}) != -1;
    }

    /**
     * Removes every row for every user; the table itself stays.
     */
    public void clearTask() {
        db.execSQL("DELETE FROM " + TABLE_NAME);
    }

    /**
     * Matches the path exactly. String.valueOf turns a null path into the text "null".
     */
    public List<TasksManagerModel> getTaskByPath(final String path) {
        final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE path = ? ", new String[]{String.valueOf(path)});
        List<TasksManagerModel> modelList = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                TasksManagerModel model = new TasksManagerModel();
                model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                model.setPath(cursor.getString(cursor.getColumnIndex("path")));
                model.setBookid(cursor.getInt(cursor.getColumnIndex("bookid")));
                model.setIsencrypt(cursor.getInt(cursor.getColumnIndex("isencrypt")));
                model.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                model.setIsTrail(cursor.getInt(cursor.getColumnIndex("istrail")));
                model.setIssn(cursor.getString(cursor.getColumnIndex("issn")));
                model.setTypeId(cursor.getInt(cursor.getColumnIndex("typeid")));
                model.setMobileurl(cursor.getString(cursor.getColumnIndex("mobileurl")));
                model.setNormalurl(cursor.getString(cursor.getColumnIndex("normalurl")));
                model.setMagazineDate(cursor.getString(cursor.getColumnIndex("magazinedate")));
                model.setPublishDate(cursor.getString(cursor.getColumnIndex("publishdate")));
                model.setTypeName(cursor.getString(cursor.getColumnIndex("typename")));
                model.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));

                modelList.add(model);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return modelList;
    }
}
