/*
 * Shares one writable SQLite connection across callers through a lazily created singleton and a
 * use counter. openDB opens the database only for the first concurrent user, and closeDB closes it
 * only when the last user releases it. Every openDB must therefore be matched by exactly one
 * closeDB.
 */
package com.soldedor.buzhigk.util;

import android.database.sqlite.SQLiteDatabase;

import com.soldedor.buzhigk.application.MyApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class DBManager {

    private AtomicInteger operationCounter = new AtomicInteger();
    private static DBHelper dbHelper;
    private SQLiteDatabase db;

    private static DBManager instance;

    // 私有构造器
    private DBManager() {

    }

    public static DBManager getInstance() {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager();
                    // The helper is created once, with the application object as its context, at
                    // the same time as the instance.
                    dbHelper = new DBHelper(MyApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDB() {
        if (operationCounter.incrementAndGet() == 1) {
            db = dbHelper.getWritableDatabase();
        }
        LogUtil.i("operationCounter open:" + operationCounter.get());
        return db;
    }

    public synchronized void closeDB() {
        if (operationCounter.decrementAndGet() == 0) {
            db.close();
        }
        LogUtil.i("operationCounter closeDB:" + operationCounter.get());
    }

}
