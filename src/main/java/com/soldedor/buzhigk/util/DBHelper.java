/*
 * Opens the app's SQLite database, using the name and version from Constant, and creates the
 * downloadlist table.
 */
package com.soldedor.buzhigk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldedor.buzhigk.application.Constant;

/**
 * 应用的数据库。表 downloadlist：离线下载的课程视频（PolyvDBservice）。
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, Constant.DATABASE_NAME, null, Constant.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key (vid, bitrate, speed) allows one row per combination, the same three
        // values getId hashes.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadlist (vid TEXT, title TEXT, duration TEXT, filesize INTEGER,"
                + " bitrate INTEGER, speed TEXT, percent INTEGER DEFAULT 0, total INTEGER DEFAULT 0,"
                + " PRIMARY KEY (vid, bitrate, speed))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every saved download row is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS downloadlist");
        onCreate(db);
    }
}
