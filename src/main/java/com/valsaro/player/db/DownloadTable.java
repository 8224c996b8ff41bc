/*
 * Stores download tasks in a SQLite table named download, one row per DownloadInfo, behind a
 * lazily created singleton helper. toValues and fromCursor map the same twenty fields between a
 * DownloadInfo and a row, so a column added to one must also be added to the other and to
 * onCreate. The autoincrement id serves as the task id: insert returns it, and save, queryById and
 * delete match rows on it. The public methods are synchronized on the singleton, so reads and
 * writes from several download threads run one at a time.
 */
package com.valsaro.player.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsaro.api.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The download tasks in SQLite, one row per DownloadInfo with the fields that DownloadInfo.renew
 * copies.
 */
public class DownloadTable extends SQLiteOpenHelper {
    private static final String TABLE = "download";
    private static DownloadTable instance;

    private DownloadTable(Context context) {
        // Opens valsaro_download.db at schema version 1; SQLiteOpenHelper calls onCreate only when
        // that database does not exist yet.
        super(context, "valsaro_download.db", null, 1);
    }

    public static synchronized DownloadTable getInstance(Context context) {
        if (instance == null) {
            // Keeps the application Context, so the singleton does not hold the caller's Activity
            // or Service.
            instance = new DownloadTable(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // progress is REAL while sizes and play position are INTEGER (SQLite stores 64-bit
        // integers), and duration is kept as TEXT.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, vid INTEGER, sid INTEGER,"
                + " site INTEGER, definition INTEGER, app_key TEXT, partner TEXT, save_dir TEXT, save_file_name TEXT,"
                + " title TEXT, time_length INTEGER, ji INTEGER, progress REAL, downloaded_size INTEGER,"
                + " total_size INTEGER, state INTEGER, icon_path TEXT, play_position INTEGER, cate_code TEXT,"
                + " duration TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Leaves out id, so insert lets SQLite assign it and an update never changes a row's id.
     */
    private static ContentValues toValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("vid", info.getVid());
        values.put("sid", info.getSid());
        values.put("site", info.getSite());
        values.put("definition", info.getDefinition());
        values.put("app_key", info.getAppKey());
        values.put("partner", info.getPartner());
        values.put("save_dir", info.getSaveDir());
        values.put("save_file_name", info.getSaveFileName());
        values.put("title", info.getTitle());
        values.put("time_length", info.getTimeLength());
        values.put("ji", info.getmJI());
        values.put("progress", info.getDownloadProgress());
        values.put("downloaded_size", info.getDownloadedSize());
        values.put("total_size", info.getTotalFileSize());
        values.put("state", info.getDownloadState());
        values.put("icon_path", info.getVideoIconPath());
        values.put("play_position", info.getPlayPosition());
        values.put("cate_code", info.getCateCode());
        values.put("duration", info.getDuration());
        values.put("url", info.getDownloadUrl());
        return values;
    }

    private static DownloadInfo fromCursor(Cursor c) {
        // Builds the info from vid, sid, site and definition first, then copies the row id in as
        // the task id and sets the rest; getColumnIndexOrThrow throws if a column is missing.
        DownloadInfo info = new DownloadInfo(c.getLong(c.getColumnIndexOrThrow("vid")), c.getLong(c.getColumnIndexOrThrow("sid")),
                c.getInt(c.getColumnIndexOrThrow("site")), c.getInt(c.getColumnIndexOrThrow("definition")));
        info.setTaskId(c.getLong(c.getColumnIndexOrThrow("id")));
        info.setAppKey(c.getString(c.getColumnIndexOrThrow("app_key")));
        info.setPartner(c.getString(c.getColumnIndexOrThrow("partner")));
        info.setSaveDir(c.getString(c.getColumnIndexOrThrow("save_dir")));
        info.setSaveFileName(c.getString(c.getColumnIndexOrThrow("save_file_name")));
        info.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        info.setTimeLength(c.getInt(c.getColumnIndexOrThrow("time_length")));
        info.setmJI(c.getInt(c.getColumnIndexOrThrow("ji")));
        info.setDownloadProgress(c.getFloat(c.getColumnIndexOrThrow("progress")));
        info.setDownloadedSize(c.getLong(c.getColumnIndexOrThrow("downloaded_size")));
        info.setTotalFileSize(c.getLong(c.getColumnIndexOrThrow("total_size")));
        info.setDownloadState(c.getInt(c.getColumnIndexOrThrow("state")));
        info.setVideoIconPath(c.getString(c.getColumnIndexOrThrow("icon_path")));
        info.setPlayPosition(c.getLong(c.getColumnIndexOrThrow("play_position")));
        info.setCateCode(c.getString(c.getColumnIndexOrThrow("cate_code")));
        info.setDuration(c.getString(c.getColumnIndexOrThrow("duration")));
        info.setDownloadUrl(c.getString(c.getColumnIndexOrThrow("url")));
        return info;
    }

    private List<DownloadInfo> query(String selection, String[] args) {
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        // A null column list reads every column, and ordering by the autoincrement id returns
        // tasks in the order they were inserted.
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "id");
        // The finally closes the cursor even when fromCursor throws partway through the rows.
        try {
            while (c.moveToNext()) {
                infos.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return infos;
    }

    public synchronized List<DownloadInfo> queryAll() {
        return query(null, null);
    }

    public synchronized DownloadInfo queryById(long id) {
        List<DownloadInfo> infos = query("id = ?", new String[]{String.valueOf(id)});
        // Returns null when no row has this id; id is the primary key, so at most one row matches.
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * The new row's id, or -1 on failure.
     */
    public synchronized long insert(DownloadInfo info) {
        // save matches rows on getTaskId, so the id returned here has to be set on the info before
        // save, queryById or delete can find the row.
        return getWritableDatabase().insert(TABLE, null, toValues(info));
    }

    public synchronized void save(DownloadInfo info) {
        // Rewrites every mapped column of the row whose id equals the task id; when no row
        // matches, nothing changes and no error is raised.
        getWritableDatabase().update(TABLE, toValues(info), "id = ?", new String[]{String.valueOf(info.getTaskId())});
    }

    public synchronized void delete(long id) {
        // Deleting an id that has no row removes nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void deleteAll() {
        // A null where clause removes every row; AUTOINCREMENT does not reuse ids, so new tasks
        // keep getting higher ids.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
