/*
 * Keeps a local TaskList table of bill numbers per company and stock, each with an isRead value
 * and a ModifyDTM. getByDate returns rows at or after a ModifyDTM cutoff and doDel removes rows
 * before it, so one cutoff splits a company and stock's rows between the two calls. doInsert and
 * doReplace both build their five columns with getContentValues.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk.calnovan.hktable.DataTable;

public class TaskListDao extends DBHelper2 {
    public TaskListDao(Context context) {
        super(context);
    }

    public String getAll(String CompanyID) {
        // Returns every billNo in the table, each followed by a newline, and "" for an empty
        // table. The CompanyID argument does not filter the query.
        String s = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select billNo From TaskList", new String[0]);
        if (cursor.moveToFirst()) {
            s = cursor.getString(0)+"\n";
            while (cursor.moveToNext()) {
                s = s + cursor.getString(0)+"\n";
            }
        }
        cursor.close();
        return s;
    }

    public DataTable getByDate(String CompanyID, String StockID, String ModifyDTM) {
        String sql = "select * from TaskList where CompanyID=? and StockID=? and ModifyDTM>=?";
        return getTableBySql(sql, new String[]{CompanyID, StockID, ModifyDTM});
    }

    public void doDel(String CompanyID, String StockID, String ModifyDTM) {
        SQLiteDatabase db = getReadableDatabase();
        // The test is strictly less than, so a row exactly at the cutoff survives and is still
        // returned by getByDate.
        db.execSQL("delete from TaskList where CompanyID=? and StockID=? and ModifyDTM<? ", new String[]{CompanyID, StockID, ModifyDTM});
        db.close();
    }

    public long doInsert(String CompanyID, String StockID, String billNo, String isRead, String ModifyDTM) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = getContentValues(CompanyID, StockID, billNo, isRead, ModifyDTM);
        // insert returns the new row id, or -1 on failure.
        return db.insert("TaskList", null, cv);
    }

    ContentValues getContentValues(String CompanyID, String StockID, String billNo, String isRead, String ModifyDTM) {
        ContentValues cv = new ContentValues();
        cv.put("billNo", billNo);
        cv.put("isRead", isRead);
        cv.put("CompanyID", CompanyID);
        cv.put("StockID", StockID);
        cv.put("ModifyDTM", ModifyDTM);
        return cv;
    }

    public long doReplace(String CompanyID, String StockID, String billNo, String isRead, String ModifyDTM) {
        ContentValues cv = getContentValues(CompanyID, StockID, billNo, isRead, ModifyDTM);
        SQLiteDatabase db = getWritableDatabase();
        // replace inserts the row, or first removes an existing row that conflicts on a unique
        // constraint. It returns the row id, or -1 on failure.
        return db.replace("TaskList", null, cv);
    }

    @Override
    protected String setTableName() {
        return "TaskList";
    }


}
