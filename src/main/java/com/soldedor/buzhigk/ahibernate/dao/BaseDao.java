/*
 * Generic data-access contract for one entity type T. Inserts return a long, and deletes take one
 * int id or several Integer ids. Lookups return lists of T, through raw SQL or through a find
 * whose clause parameters follow Android's SQLiteDatabase.query.
 */
package com.soldedor.buzhigk.ahibernate.dao;

import java.util.List;

public interface BaseDao<T> {

    public long insert(T object);

    public long insert(T object, boolean flag);

    public void delete(int id);

    public void delete(Integer... ids);

    public void update(T object);

    public List<T> find();

    public T get(int id);

    public boolean isExist(String where, String[] whereValue);

    public void execSql(String sql, Object[] bindArgs);

    public List<T> rawQuery(String sql, String[] args);

    public List<T> find(String[] columns, String whereClause, String[] whereArgs, String groupBy, String having, String orderBy, String limit);
}
