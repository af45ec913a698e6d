/*
 * Creates and migrates the SQLite table that stores download task records, taking every column
 * name from the TasksManagerModel constants. The Android framework calls onCreate when the
 * database file does not exist yet, which builds the full sixteen-column schema of version 3. It
 * calls onUpgrade once with the stored and target versions when the file is older. Each upgrade
 * branch runs the same four steps on the shared table name: rename the live table to a temporary
 * name, create the new schema under the original name, copy the kept columns across, then drop the
 * temporary table.
 */
package com.renleria.vgmagazine.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renleria.vgmagazine.utils.Logs;

/**
 * SQLiteOpenHelper opens the file lazily, so onCreate and onUpgrade run on the first
 * getReadableDatabase or getWritableDatabase call, not in the constructor.
 */
public class TasksManagerDBOpenHelper extends SQLiteOpenHelper{

    /**
     * Raising this number makes the framework call onUpgrade with the stored version and this one.
     * Each supported (old, new) pair needs its own branch there, because a device on version 1
     * jumps straight to the current number in a single call.
     */
    public final static int DATABASE_VERSION = 3;
    /**
     * File name in the app's database directory; a different name opens a new, empty file, which
     * triggers onCreate rather than onUpgrade.
     */
    public final static String DATABASE_NAME = "tasksmanager.db";
    /**
     * Table name used by every statement below, spelled as it stands. Existing installs keep this
     * name on disk, so changing it here would point the SQL at a table those files do not have.
     */
    private final static String TasksManagerTableName = "tasksmanger";

    public TasksManagerDBOpenHelper(Context context){
        // Passing null for the factory uses the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logs.loge("onCreate", "onCreate");
        // Each %s is filled in order with the next argument, so a new column needs a type fragment
        // and a name argument at the same position. Fewer arguments than placeholders throws
        // MissingFormatArgumentException at runtime, while extra arguments are silently ignored.
        // The id column is INTEGER PRIMARY KEY, which SQLite treats as an alias for the row id.
        final String createTableSql = "CREATE TABLE IF NOT EXISTS " + TasksManagerTableName+
                String.format("(" +
                                "%s INTEGER PRIMARY KEY, " +
                                "%s VARCHAR, " +
                                "%s VARCHAR, " +
                                "%s VARCHAR, " +
                                "%s INTEGER , " +
                                "%s INTEGER , "+
                                "%s VARCHAR, "+
                                "%s INTEGER, "+
                                "%s VARCHAR, "+
                                "%s INTEGER, "+
                                "%s VARCHAR, "+
                                "%s VARCHAR, "+
                                "%s VARCHAR, "+
                                "%s VARCHAR, "+
                                "%s VARCHAR, "+
                                "%s INTEGER " +
                                ");",
                        TasksManagerModel.ID,
                        TasksManagerModel.NAME,
                        TasksManagerModel.URL,
                        TasksManagerModel.PATH,
                        TasksManagerModel.BOOKID,
                        TasksManagerModel.ISENCRYPT,
                        TasksManagerModel.COVER,
                        TasksManagerModel.ISTRAIL,
                        TasksManagerModel.ISSN,
                        TasksManagerModel.TYPEID,
                        TasksManagerModel.MOBILEURL,
                        TasksManagerModel.NORMALURL,
                        TasksManagerModel.MAGAZINE_DATE,
                        TasksManagerModel.PUBLISH_DATE,
                        TasksManagerModel.TYPENAME,
                        TasksManagerModel.USER_ID
                );
        // IF NOT EXISTS makes this statement do nothing when a table of that name is already
        // present.
        sqLiteDatabase.execSQL(createTableSql);
    }

    /**
     * i is the version stored in the file and i1 the target DATABASE_VERSION. Only the pairs 1 to
     * 2, 1 to 3 and 2 to 3 are handled; any other pair matches no branch and leaves the table as
     * it is. The framework runs this inside a transaction, so if any execSQL throws, the whole
     * migration rolls back and the stored version stays unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        Logs.loge("onUpgrade", i+"-"+i1);
        // Prefix for the holding table; joined with the table name it gives temp_tasksmanger.
        final String tempTableName = "temp_";

        // Target is the version 2 schema: fifteen columns, everything in onCreate except userid.
        if(i == 1 && i1 == 2){// 更新表
            // Renaming first frees the original name. Without it, the CREATE TABLE IF NOT EXISTS
            // below would find the old table and skip creation, and the later SELECT from the
            // temporary name would find no such table.
            final StringBuffer updateTemp = new StringBuffer()
                    .append(" ALTER TABLE ")
                    .append(TasksManagerTableName)
                    .append(" RENAME TO ")
                    .append(" ").append(tempTableName).append(TasksManagerTableName).append(";");
            sqLiteDatabase.execSQL(updateTemp.toString());

            final String createTableSql = "CREATE TABLE IF NOT EXISTS " + TasksManagerTableName+
                    String.format("(" +
                                    "%s INTEGER PRIMARY KEY, " +
                                    "%s VARCHAR, " +
                                    "%s VARCHAR, " +
                                    "%s VARCHAR, " +
                                    "%s INTEGER , " +
                                    "%s INTEGER , "+
                                    "%s VARCHAR, "+
                                    "%s INTEGER, "+
                                    "%s VARCHAR, "+
                                    "%s INTEGER, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR " +
                                    ");",
                            TasksManagerModel.ID,
                            TasksManagerModel.NAME,
                            TasksManagerModel.URL,
                            TasksManagerModel.PATH,
                            TasksManagerModel.BOOKID,
                            TasksManagerModel.ISENCRYPT,
                            TasksManagerModel.COVER,
                            TasksManagerModel.ISTRAIL,
                            TasksManagerModel.ISSN,
                            TasksManagerModel.TYPEID,
                            TasksManagerModel.MOBILEURL,
                            TasksManagerModel.NORMALURL,
                            TasksManagerModel.MAGAZINE_DATE,
                            TasksManagerModel.PUBLISH_DATE,
                            TasksManagerModel.TYPENAME
                    );
            sqLiteDatabase.execSQL(createTableSql);

            // Copies twelve columns, id through normalurl, from the renamed table into the new
            // one. INSERT ... SELECT matches the two lists by position, not by name, so both must
            // stay in the same order. magazinedate, publishdate and typename are not listed, so
            // they are NULL in every migrated row. The old table must hold all twelve columns or
            // this statement throws.
            final StringBuilder insertNewValuesSql = new StringBuilder()
                    .append("INSERT INTO ").append(TasksManagerTableName).append("(")
                    .append(TasksManagerModel.ID).append(",")
                    .append(TasksManagerModel.NAME).append(",")
                    .append(TasksManagerModel.URL).append(",")
                    .append(TasksManagerModel.PATH).append(",")
                    .append(TasksManagerModel.BOOKID).append(",")
                    .append(TasksManagerModel.ISENCRYPT).append(",")
                    .append(TasksManagerModel.COVER).append(",")
                    .append(TasksManagerModel.ISTRAIL).append(",")
                    .append(TasksManagerModel.ISSN).append(",")
                    .append(TasksManagerModel.TYPEID).append(",")
                    .append(TasksManagerModel.MOBILEURL).append(",")
                    .append(TasksManagerModel.NORMALURL)
                    .append(")").append(" SELECT ")
                    .append(TasksManagerModel.ID).append(",")
                    .append(TasksManagerModel.NAME).append(",")
                    .append(TasksManagerModel.URL).append(",")
                    .append(TasksManagerModel.PATH).append(",")
                    .append(TasksManagerModel.BOOKID).append(",")
                    .append(TasksManagerModel.ISENCRYPT).append(",")
                    .append(TasksManagerModel.COVER).append(",")
                    .append(TasksManagerModel.ISTRAIL).append(",")
                    .append(TasksManagerModel.ISSN).append(",")
                    .append(TasksManagerModel.TYPEID).append(",")
                    .append(TasksManagerModel.MOBILEURL).append(",")
                    .append(TasksManagerModel.NORMALURL)
                    .append(" FROM ").append(" ").append(tempTableName)
                    .append(TasksManagerTableName)
                    .append(";");
            sqLiteDatabase.execSQL(insertNewValuesSql.toString());

            // The holding table is dropped only after the copy has run, so the old rows exist up
            // to that point.
            final StringBuilder dropTemp = new StringBuilder()
                    .append(" DROP TABLE ")
                    .append(tempTableName).append(TasksManagerTableName)
                    .append(";");
            sqLiteDatabase.execSQL(dropTemp.toString());
        }else if(i == 1 && i1 == 3){

            // A device still on version 1 reaches version 3 in this single call, not by way of the
            // 1-to-2 branch. This branch therefore repeats the rename, create, copy and drop
            // sequence with the full version 3 schema.
            final StringBuffer updateTemp = new StringBuffer()
                    .append(" ALTER TABLE ")
                    .append(TasksManagerTableName)
                    .append(" RENAME TO ")
                    .append(" ").append(tempTableName).append(TasksManagerTableName).append(";");
            sqLiteDatabase.execSQL(updateTemp.toString());

            // Same sixteen columns, types and order as onCreate, so upgraded and freshly created
            // databases end up with one schema. A column change has to be made here, in onCreate
            // and in the 2-to-3 branch.
            final String createTableSql = "CREATE TABLE IF NOT EXISTS " + TasksManagerTableName+
                    String.format("(" +
                                    "%s INTEGER PRIMARY KEY, " +
                                    "%s VARCHAR, " +
                                    "%s VARCHAR, " +
                                    "%s VARCHAR, " +
                                    "%s INTEGER , " +
                                    "%s INTEGER , "+
                                    "%s VARCHAR, "+
                                    "%s INTEGER, "+
                                    "%s VARCHAR, "+
                                    "%s INTEGER, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, " +
                                    "%s INTEGER " +
                                    ");",
                            TasksManagerModel.ID,
                            TasksManagerModel.NAME,
                            TasksManagerModel.URL,
                            TasksManagerModel.PATH,
                            TasksManagerModel.BOOKID,
                            TasksManagerModel.ISENCRYPT,
                            TasksManagerModel.COVER,
                            TasksManagerModel.ISTRAIL,
                            TasksManagerModel.ISSN,
                            TasksManagerModel.TYPEID,
                            TasksManagerModel.MOBILEURL,
                            TasksManagerModel.NORMALURL,
                            TasksManagerModel.MAGAZINE_DATE,
                            TasksManagerModel.PUBLISH_DATE,
                            TasksManagerModel.TYPENAME,
                            TasksManagerModel.USER_ID
                    );
            sqLiteDatabase.execSQL(createTableSql);

            // Copies the same twelve columns as the 1-to-2 branch; magazinedate, publishdate,
            // typename and userid start as NULL.
            final StringBuilder insertNewValuesSql = new StringBuilder()
                    .append("INSERT INTO ").append(TasksManagerTableName).append("(")
                    .append(TasksManagerModel.ID).append(",")
                    .append(TasksManagerModel.NAME).append(",")
                    .append(TasksManagerModel.URL).append(",")
                    .append(TasksManagerModel.PATH).append(",")
                    .append(TasksManagerModel.BOOKID).append(",")
                    .append(TasksManagerModel.ISENCRYPT).append(",")
                    .append(TasksManagerModel.COVER).append(",")
                    .append(TasksManagerModel.ISTRAIL).append(",")
                    .append(TasksManagerModel.ISSN).append(",")
                    .append(TasksManagerModel.TYPEID).append(",")
                    .append(TasksManagerModel.MOBILEURL).append(",")
                    .append(TasksManagerModel.NORMALURL)
                    .append(")").append(" SELECT ")
                    .append(TasksManagerModel.ID).append(",")
                    .append(TasksManagerModel.NAME).append(",")
                    .append(TasksManagerModel.URL).append(",")
                    .append(TasksManagerModel.PATH).append(",")
                    .append(TasksManagerModel.BOOKID).append(",")
                    .append(TasksManagerModel.ISENCRYPT).append(",")
                    .append(TasksManagerModel.COVER).append(",")
                    .append(TasksManagerModel.ISTRAIL).append(",")
                    .append(TasksManagerModel.ISSN).append(",")
                    .append(TasksManagerModel.TYPEID).append(",")
                    .append(TasksManagerModel.MOBILEURL).append(",")
                    .append(TasksManagerModel.NORMALURL)
                    .append(" FROM ").append(" ").append(tempTableName)
                    .append(TasksManagerTableName)
                    .append(";");
            sqLiteDatabase.execSQL(insertNewValuesSql.toString());

            final StringBuilder dropTemp = new StringBuilder()
                    .append(" DROP TABLE ")
                    .append(tempTableName).append(TasksManagerTableName)
                    .append(";");
            sqLiteDatabase.execSQL(dropTemp.toString());

        }else if(i == 2 && i1 == 3){
            // A version 2 table already has magazinedate, publishdate and typename, so userid is
            // the only column the new schema adds.
            final StringBuffer updateTemp = new StringBuffer()
                    .append(" ALTER TABLE ")
                    .append(TasksManagerTableName)
                    .append(" RENAME TO ")
                    .append(" ").append(tempTableName).append(TasksManagerTableName).append(";");
            sqLiteDatabase.execSQL(updateTemp.toString());

            final String createTableSql = "CREATE TABLE IF NOT EXISTS " + TasksManagerTableName+
                    String.format("(" +
                                    "%s INTEGER PRIMARY KEY, " +
                                    "%s VARCHAR, " +
                                    "%s VARCHAR, " +
                                    "%s VARCHAR, " +
                                    "%s INTEGER , " +
                                    "%s INTEGER , "+
                                    "%s VARCHAR, "+
                                    "%s INTEGER, "+
                                    "%s VARCHAR, "+
                                    "%s INTEGER, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, "+
                                    "%s VARCHAR, "+
                                    "%s INTEGER " +
                                    ");",
                            TasksManagerModel.ID,
                            TasksManagerModel.NAME,
                            TasksManagerModel.URL,
                            TasksManagerModel.PATH,
                            TasksManagerModel.BOOKID,
                            TasksManagerModel.ISENCRYPT,
                            TasksManagerModel.COVER,
                            TasksManagerModel.ISTRAIL,
                            TasksManagerModel.ISSN,
                            TasksManagerModel.TYPEID,
                            TasksManagerModel.MOBILEURL,
                            TasksManagerModel.NORMALURL,
                            TasksManagerModel.MAGAZINE_DATE,
                            TasksManagerModel.PUBLISH_DATE,
                            TasksManagerModel.TYPENAME,
                            TasksManagerModel.USER_ID
                    );
            sqLiteDatabase.execSQL(createTableSql);

            // Fifteen columns are copied here, three more than from version 1. userid is left out
            // of both lists, so it is NULL for each migrated row.
            final StringBuilder insertNewValuesSql = new StringBuilder()
                    .append("INSERT INTO ").append(TasksManagerTableName).append("(")
                    .append(TasksManagerModel.ID).append(",")
                    .append(TasksManagerModel.NAME).append(",")
                    .append(TasksManagerModel.URL).append(",")
                    .append(TasksManagerModel.PATH).append(",")
                    .append(TasksManagerModel.BOOKID).append(",")
                    .append(TasksManagerModel.ISENCRYPT).append(",")
                    .append(TasksManagerModel.COVER).append(",")
                    .append(TasksManagerModel.ISTRAIL).append(",")
                    .append(TasksManagerModel.ISSN).append(",")
                    .append(TasksManagerModel.TYPEID).append(",")
                    .append(TasksManagerModel.MOBILEURL).append(",")
                    .append(TasksManagerModel.NORMALURL).append(",")
                    .append(TasksManagerModel.MAGAZINE_DATE).append(",")
                    .append(TasksManagerModel.PUBLISH_DATE).append(",")
                    .append(TasksManagerModel.TYPENAME)
                    .append(")").append(" SELECT ")
                    .append(TasksManagerModel.ID).append(",")
                    .append(TasksManagerModel.NAME).append(",")
                    .append(TasksManagerModel.URL).append(",")
                    .append(TasksManagerModel.PATH).append(",")
                    .append(TasksManagerModel.BOOKID).append(",")
                    .append(TasksManagerModel.ISENCRYPT).append(",")
                    .append(TasksManagerModel.COVER).append(",")
                    .append(TasksManagerModel.ISTRAIL).append(",")
                    .append(TasksManagerModel.ISSN).append(",")
                    .append(TasksManagerModel.TYPEID).append(",")
                    .append(TasksManagerModel.MOBILEURL).append(",")
                    .append(TasksManagerModel.NORMALURL).append(",")
                    .append(TasksManagerModel.MAGAZINE_DATE).append(",")
                    .append(TasksManagerModel.PUBLISH_DATE).append(",")
                    .append(TasksManagerModel.TYPENAME)
                    .append(" FROM ").append(" ").append(tempTableName)
                    .append(TasksManagerTableName)
                    .append(";");
            sqLiteDatabase.execSQL(insertNewValuesSql.toString());

            final StringBuilder dropTemp = new StringBuilder()
                    .append(" DROP TABLE ")
                    .append(tempTableName).append(TasksManagerTableName)
                    .append(";");
            // Dropping temp_tasksmanger last leaves only the rebuilt table under the original
            // name.
            sqLiteDatabase.execSQL(dropTemp.toString());
        }


    }
}
