/*
 * Stores a browser's history, open tabs, downloads and bookmarks in one SQLite database, using
 * Android's SQLiteOpenHelper. The framework calls onCreate the first time the database is opened,
 * which runs the four CREATE statements, and calls onUpgrade when DATABASE_VERSION rises, which
 * drops every table and recreates it empty. Insert methods turn HistoryModel fields or
 * caller-built ContentValues into rows. The get methods read a whole table back into a
 * HistoryModel list, newest row first. Each public method gets the database through
 * getWritableDatabase when called, so no open connection is kept in a field.
 */
package com.obdalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdalia.model.HistoryModel;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes the framework call onUpgrade on existing installs, and that
     * discards every stored row.
     */
    private static Integer DATABASE_VERSION = 1;
    private static String DATABASE_NAME = "my_browser.db";

    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String URL = "URL";
    public static final String IMAGE = "IMAGE";
    public static final String STATUS = "STATUS";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String TYPE = "TYPE";

    /*****All Table Name Store Here*****/
    public static final String HISTORY_TABLE = "HISTORY_TABLE";
    public static final String TABS_TABLE = "TABS_TABLE";
    public static final String DOWNLOAD_TABLE = "DOWNLOAD_TABLE";
    public static final String BOOKMARK_TABLE = "BOOKMARK_TABLE";

    /*****COLUMN ONLY FOR DOWNLOAD TABLE *****/
    public static final String FILE_LENGHT = "FILE_LENGHT";
    public static final String MIME_TYPE = "MIME_TYPE";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once when the database file is first created, and again from dropAllTable. The IF NOT
     * EXISTS in each statement makes a repeat run harmless.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_HISTORY_TABLE);
        sqLiteDatabase.execSQL(CREATE_TABS_TABLE);
        sqLiteDatabase.execSQL(CREATE_DOWNLOAD_TABLE);
        sqLiteDatabase.execSQL(CREATE_BOOKMARK_TABLE);
    }

    /**
     * An upgrade keeps no data: whatever oldVersion and newVersion are, every table is dropped and
     * rebuilt with the current schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        dropAllTable(sqLiteDatabase);
    }

    /** db is the open database; onUpgrade passes its own, as asking for it again during the open throws. */
    public void dropAllTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + BOOKMARK_TABLE);
        // The tables are recreated straight after the drops, so callers never find the database
        // without them.
        onCreate(db);
    }

    /**
     * ID is assigned by AUTOINCREMENT, so a later row always has a larger ID, and the get methods
     * rely on this to sort by ID DESC. SQLite fills TIMESTAMP with local time at insert, which is
     * why the insert methods never set it.
     */
    public static final String CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS "
            + HISTORY_TABLE
            + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + NAME + " TEXT DEFAULT ''," + URL + " TEXT DEFAULT '',"
            + TIMESTAMP + "  DATETIME DEFAULT (datetime('now','localtime'))"
            + ")";

    /**
     * The same layout as history plus IMAGE, which insertUpdateTabs writes and getTabs reads.
     */
    public static final String CREATE_TABS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABS_TABLE
            + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + NAME + " TEXT DEFAULT ''," + URL + " TEXT DEFAULT '',"
            + IMAGE + " TEXT DEFAULT '',"
            + TIMESTAMP + "  DATETIME DEFAULT (datetime('now','localtime'))"
            + ")";

    /**
     * Columns a caller leaves out of insertDownload take these defaults, for example STATUS '0'
     * and FILE_LENGHT 0. SQLite does not enforce VARCHAR lengths, so NAME can exceed 1000
     * characters.
     */
    public static final String CREATE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS "
            + DOWNLOAD_TABLE
            + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + NAME + " VARCHAR(1000) DEFAULT ''," + URL + " TEXT DEFAULT '',"
            + IMAGE + " TEXT DEFAULT '',"
            + FILE_LENGHT + " LONG DEFAULT 0,"
            + MIME_TYPE + " VARCHAR(200) DEFAULT '',"
            + STATUS + " VARCHAR(2) DEFAULT '0',"
            + TIMESTAMP + "  DATETIME DEFAULT (datetime('now','localtime'))"
            + ")";

    public static final String CREATE_BOOKMARK_TABLE = "CREATE TABLE IF NOT EXISTS "
            + BOOKMARK_TABLE
            + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + NAME + " TEXT DEFAULT ''," + URL + " TEXT DEFAULT '',"
            + TIMESTAMP + "  DATETIME DEFAULT (datetime('now','localtime'))"
            + ")";

    /**
     * Counts entries in sqlite_master whose type is 'table' and whose name matches, with both
     * values bound as parameters. For example, existsTable(HISTORY_TABLE) after onCreate finds one
     * entry and returns true. A cursor with no first row also gives false.
     */
    public Boolean existsTable(String tableName) {
        Cursor cursor = getWritableDatabase().rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /****insert Download File*****/
    public long insertDownload(ContentValues values) {
        return getWritableDatabase().insert(DbHelper.DOWNLOAD_TABLE, null, values);
    }

    /**
     * An empty id means a new tab: the row is inserted and its generated ID is returned. Any other
     * id must be numeric text, because it is joined into the WHERE clause and then parsed. For
     * example, id "7" updates the row with ID = 7 and returns 7. A non-numeric id makes parseLong
     * throw NumberFormatException.
     */
    public long insertUpdateTabs(HistoryModel model) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, model.getName());
        values.put(URL, model.getUrl());
        values.put(IMAGE, model.getImage());
        if (model.getId().isEmpty()) {
            return db.insert(TABS_TABLE, null, values);
        }
        // The count of updated rows is ignored. If no row has this id, nothing changes, but the id
        // is still returned.
        db.update(TABS_TABLE, values, ID + " = " + model.getId(), null);
        return Long.parseLong(model.getId());
    }

    /**
     * Each call adds a new row, even for a URL that is already stored. ID and TIMESTAMP come from
     * the table defaults.
     */
    public long insertHistory(HistoryModel model) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, model.getName());
        values.put(URL, model.getUrl());
        return db.insert(HISTORY_TABLE, null, values);
    }

    /**
     * Like insertHistory, this checks nothing for duplicates, so the same URL can be bookmarked
     * more than once.
     */
    public long insertBookMark(HistoryModel model) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NAME, model.getName());
        values.put(URL, model.getUrl());
        return db.insert(BOOKMARK_TABLE, null, values);
    }

    /**
     * All bookmarks are returned, newest first. On an empty table moveToFirst finds no row and
     * isAfterLast is already true, so the loop is skipped and an empty list is returned.
     */
    public ArrayList<HistoryModel> getBookMark() {
        ArrayList<HistoryModel> data = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + BOOKMARK_TABLE + " ORDER BY " + ID + " DESC ";
        Cursor cursor = getWritableDatabase().rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryModel model = new HistoryModel();
            model.setId(cursor.getString(cursor.getColumnIndex(ID)));
            model.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            model.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
            model.setTimestamp(cursor.getString(cursor.getColumnIndex(TIMESTAMP)));
            data.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }


    /**
     * Reads every history row, newest first, the same way as getBookMark.
     */
    public ArrayList<HistoryModel> getHistory() {
        ArrayList<HistoryModel> data = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + HISTORY_TABLE + " ORDER BY " + ID + " DESC ";
        Cursor cursor = getWritableDatabase().rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryModel model = new HistoryModel();
            model.setId(cursor.getString(cursor.getColumnIndex(ID)));
            model.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            model.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
            model.setTimestamp(cursor.getString(cursor.getColumnIndex(TIMESTAMP)));
            data.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    /**
     * The same as getBookMark, except that IMAGE is also read for each tab.
     */
    public ArrayList<HistoryModel> getTabs() {
        ArrayList<HistoryModel> data = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABS_TABLE + " ORDER BY " + ID + " DESC ";
        Cursor cursor = getWritableDatabase().rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryModel model = new HistoryModel();
            model.setId(cursor.getString(cursor.getColumnIndex(ID)));
            model.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            model.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
            model.setImage(cursor.getString(cursor.getColumnIndex(IMAGE)));
            model.setTimestamp(cursor.getString(cursor.getColumnIndex(TIMESTAMP)));
            data.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    /**
     * Reads every download column. FILE_LENGHT is read as a long and STATUS as text, so a status
     * written as 1 by updateDownloading comes back as "1".
     */
    public ArrayList<HistoryModel> getDownloads() {
        ArrayList<HistoryModel> dataList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + DOWNLOAD_TABLE + " ORDER BY " + ID + " DESC ";
        Cursor cursor = getWritableDatabase().rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HistoryModel model = new HistoryModel();
            model.setId(cursor.getString(cursor.getColumnIndex(ID)));
            model.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            model.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
            model.setImage(cursor.getString(cursor.getColumnIndex(IMAGE)));
            model.setMimeType(cursor.getString(cursor.getColumnIndex(MIME_TYPE)));
            model.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
            model.setLength(cursor.getLong(cursor.getColumnIndex(FILE_LENGHT)));
            model.setTimestamp(cursor.getString(cursor.getColumnIndex(TIMESTAMP)));
            dataList.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        return dataList;
    }

    /**
     * Returns how many download rows have a NAME exactly equal to fileName, not just true or
     * false. For example, two rows named "a.pdf" give 2, and none gives 0. COUNT always yields one
     * row, so the branch normally runs.
     */
    public Integer existsDownloadFile(String fileName) {
        Integer count = 0;
        String query = "SELECT  COUNT(" + ID + ") AS count FROM " + DbHelper.DOWNLOAD_TABLE + " WHERE " + NAME + "=?";
        Cursor cursor = getWritableDatabase().rawQuery(query, new String[]{String.valueOf(fileName)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * The id is joined into the SQL text, so it must be a numeric row ID. An id that matches no
     * row deletes nothing.
     */
    public void deleteDownloading(String id) {
        getWritableDatabase().execSQL("DELETE  FROM " + DOWNLOAD_TABLE + " WHERE " + ID + " = " + id);
    }

    /**
     * The int status goes into the text STATUS column and is read back as a string by
     * getDownloads. An id that matches no row leaves the table unchanged.
     */
    public void updateDownloading(String id, int status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        db.update(DOWNLOAD_TABLE, values, ID + " = " + id, null);
    }

    /**
     * Removes every row, then deletes the table's SQLITE_SEQUENCE entry so that AUTOINCREMENT
     * starts again at 1 on the next insert. tableName is joined into both statements, so it is
     * expected to be one of the table-name constants.
     */
    public void deleteTableData(String tableName) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM  " + tableName);
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + tableName + "'");

    }

}
