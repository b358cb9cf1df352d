/*
 * Reads and writes offline download records in the downloadlist table through the shared DBManager
 * database. Every method opens the database, runs one statement and closes it again in a finally
 * block, so no connection is held between calls. A record is created by the insert-or-replace
 * call, its progress columns are updated as a download proceeds, and it is read back by vid. It is
 * checked and deleted by the full key of vid, bitrate and speed.
 */
package com.soldedor.buzhigk.service.polyv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldedor.buzhigk.util.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载记录，存于 DBHelper 的表 downloadlist，按 (vid, bitrate, speed) 区分。
 */
public class PolyvDBservice {

    public PolyvDBservice(Context context) {
    }

    public List<PolyvDownloadInfo> getDownloadFile(String vid) {
        List<PolyvDownloadInfo> infos = new ArrayList<>();
        SQLiteDatabase db = DBManager.getInstance().openDB();
        try {
            Cursor cursor = db.rawQuery("SELECT vid, title, duration, filesize, bitrate, speed, percent, total"
                    + " FROM downloadlist WHERE vid = ?", new String[]{vid});
            try {
                while (cursor.moveToNext()) {
                    // Columns are read by their position in the SELECT list, so reordering that
                    // list means changing these indexes; vid, duration, filesize and bitrate go to
                    // the constructor, the rest to setters.
                    PolyvDownloadInfo info = new PolyvDownloadInfo(cursor.getString(0), cursor.getString(2),
                            cursor.getLong(3), cursor.getInt(4));
                    info.setTitle(cursor.getString(1));
                    info.setSpeed(cursor.getString(5));
                    info.setPercent(cursor.getLong(6));
                    info.setTotal(cursor.getLong(7));
                    infos.add(info);
                }
            } finally {
                cursor.close();
            }
        } finally {
            DBManager.getInstance().closeDB();
        }
        return infos;
    }

    public boolean isAdd(PolyvDownloadInfo info) {
        SQLiteDatabase db = DBManager.getInstance().openDB();
        try {
            Cursor cursor = db.rawQuery("SELECT 1 FROM downloadlist WHERE vid = ? AND bitrate = ? AND speed = ?",
                    key(info));
            try {
                // True when at least one row matches the full key.
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } finally {
            DBManager.getInstance().closeDB();
        }
    }

    public void addDownloadFile(PolyvDownloadInfo info) {
        // If the table's unique key makes this replace an existing row, SQLite deletes the old row
        // first, so its percent and total fall back to their column defaults.
        exec("INSERT OR REPLACE INTO downloadlist (vid, title, duration, filesize, bitrate, speed) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{info.getVid(), info.getTitle(), info.getDuration(), info.getFilesize(), info.getBitrate(),
                        info.getSpeed()});
    }

    public void updatePercent(PolyvDownloadInfo info, long percent, long total) {
        exec("UPDATE downloadlist SET percent = ?, total = ? WHERE vid = ? AND bitrate = ? AND speed = ?",
                new Object[]{percent, total, info.getVid(), info.getBitrate(), info.getSpeed()});
    }

    public void deleteDownloadFile(PolyvDownloadInfo info) {
        exec("DELETE FROM downloadlist WHERE vid = ? AND bitrate = ? AND speed = ?", key(info));
    }

    private static String[] key(PolyvDownloadInfo info) {
        // Bitrate is turned into text because rawQuery takes only string arguments; the same array
        // also serves the delete.
        return new String[]{info.getVid(), String.valueOf(info.getBitrate()), info.getSpeed()};
    }

    private static void exec(String sql, Object[] args) {
        SQLiteDatabase db = DBManager.getInstance().openDB();
        try {
            // execSQL takes Object arguments, so numeric values such as percent and total are
            // bound without conversion to text.
            db.execSQL(sql, args);
        } finally {
            DBManager.getInstance().closeDB();
        }
    }
}
