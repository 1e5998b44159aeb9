/*
 * Caches query results as JSON text in the local SqlResultBuffer table, keyed by SQL text,
 * parameter text and company, together with a write time in milliseconds. A lookup returns the
 * cached JSON unless the entry is older than expiryDays; then the row is deleted and null
 * returned, so the caller must fetch the data again. save stamps the time and chooses update or
 * insert by id. insert and update both fill the inherited contentValues field through
 * iniContentValues just before using it. Every read or write opens and closes its own database
 * handle.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk.alsalia.pojo.SqlResultBuffer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SqlResultBufferDao  extends DBHelper2 {
    /**
     * An entry written 12 days ago is past this 10-day limit and is dropped on its next lookup;
     * one written 9 days ago is still returned.
     */
    int expiryDays = 10;//失效时间日期数
    public SqlResultBufferDao(Context context) {
        super(context);

    }
    public void iniContentValues(SqlResultBuffer model){
        // Fills the shared contentValues field instead of returning a value, so it must run right
        // before the insert or update that reads that field.
        contentValues = new ContentValues();
        contentValues.put("id", model.id);
        contentValues.put("CompanyID", model.CompanyID);
        contentValues.put("sqlStr", model.sqlStr);
        contentValues.put("paramStr", model.paramStr);
        contentValues.put("resultAsJson", model.resultAsJson);
        contentValues.put("time", model.time);
    }
    //数据库字段对应到类
    public SqlResultBuffer setBaseItem(Cursor cursor) {
        SqlResultBuffer model = new SqlResultBuffer();
        model.id = cursor.getInt(cursor.getColumnIndex("id"));
        model.CompanyID = cursor.getString(cursor.getColumnIndex("CompanyID"));
        model.sqlStr = cursor.getString(cursor.getColumnIndex("sqlStr"));
        model.paramStr = cursor.getString(cursor.getColumnIndex("paramStr"));
        model.resultAsJson = cursor.getString(cursor.getColumnIndex("resultAsJson"));
        model.time = cursor.getLong(cursor.getColumnIndex("time"));
        return model;

    }
    @Override
    String setTableName() {
        return getTableName();
    }

    public static String getTableName() {
        return "SqlResultBuffer";
    }

    //可能返回null;
    public String getResultByLabel(String sqlStr, String paramStr,String CompanyID) {
        // If several rows share the same keys, only the first is used.
        SqlResultBuffer model = getOneAsSQL("select * from " + tableName + " where sqlStr=?"
                        + " and paramStr=?"
                        + " and CompanyID=?", new String[]{sqlStr, paramStr, CompanyID});
        if (model == null) return null;
        Date d = new Date(model.time);
        Calendar c=Calendar.getInstance();
        // The cutoff is now minus expiryDays; a stored time before the cutoff counts as expired.
        c.add(c.DATE,-expiryDays);
        if (d.compareTo(c.getTime()) < 0) {
            // The stale entry is removed by id so that later lookups do not find it again.
            delete(model.id);
            return null;
        }
        return model.resultAsJson;

    }

    public String getResult(String sqlStr,String CompanyID) {
        // Works like getResultByLabel but matches only on SQL text and company, whatever paramStr
        // the row holds.
        SqlResultBuffer model = getOneAsSQL("select * from " + tableName + " where sqlStr=?"
                + " and CompanyID=?", new String[]{sqlStr, CompanyID});
        if (model == null) return null;
        Date d = new Date(model.time);
        Calendar c=Calendar.getInstance();
        c.add(c.DATE,-expiryDays);
        if (d.compareTo(c.getTime()) < 0) {
            delete(model.id);
            return null;
        }
        return model.resultAsJson;

    }

    public void deleteLabel( String sqlStr, String paramStr, String CompanyID) {

        delete( " sqlStr=?"
                + " and paramStr=?"
                + " and CompanyID=?", new String[]{ sqlStr, paramStr, CompanyID});
    }
    public void delete(String sqlStr,String CompanyID){

        // Removes every entry for that SQL text and company, across all parameter values.
        super.delete( " sqlStr=?"
                + " and CompanyID=?", new String[]{ sqlStr, CompanyID});
    }

    /* sql是完整的用来查询的sql
     *
     * */
    public ArrayList<SqlResultBuffer> getListAsSQL(String sql) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The SQL runs as given with no parameters, so any values must already be in the string.
        Cursor cursor = db.rawQuery(sql, new String[0]);
        ArrayList<SqlResultBuffer> list=new ArrayList<SqlResultBuffer>();
        SqlResultBuffer model;
        // On an empty cursor, moveToFirst leaves the cursor past the end, so the loop is skipped
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            model = setBaseItem(cursor);
            list.add(model);
            cursor.moveToNext();//指向下一个
        }
        cursor.close();
        db.close();
        return list;
    }
    public SqlResultBuffer getById(int id) {
        return getOneAsSQL("select * from " + tableName + " where id=" + id,null);
    }

    /**
     * Returns only the first row, or null when no row matches.
     */
    public SqlResultBuffer getOneAsSQL(String sql,String[] paras) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, paras);
        try {
            if (cursor == null) {
                return null;
            } else if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return setBaseItem(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
            if(db!=null) db.close();
        }

    }


    /*
    *   已经存在了，返回并更新，不存在才新建,id为0或小于0，都是新增状态
    *
     * */
    public long save(SqlResultBuffer model) {
        long id = 0l;
        // A missing or zero time is set to now, so the expiry check always has a timestamp to
        // compare.
        if(model.time == null||0l==model.time) model.time =  new Date().getTime();
        // An id of 1 or more means an existing row, which is updated, and the changed-row count is
        // returned. A null, zero or negative id means an insert, and the new row id, or -1, is
        // returned.
        if (model.id != null&&model.id>=1) {
            id = update(model);
        } else {
            id = insert(model);
            //id<0是失败

        }
        return id;
    }
    public long insert(SqlResultBuffer model) {
        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        iniContentValues(model);
        long id = db.insert(tableName, null, contentValues);
        // 插入后model变成带有ID的
        if (id != -1) model.id = (int) (id);
        db.close();
        return id;
    }


    public int update(SqlResultBuffer model) {
        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        iniContentValues(model);
        // The update matches on id alone.
        int c = db.update(tableName, contentValues, "id=?", new String[]{"" + model.id});
        db.close();
        return c;

    }


}
