/*
 * Stores system state labels in the local SysState table; each row holds a StateFixFlag group, a
 * StateId and names in three languages. Lookups build SQL strings from values passed through
 * quote, then read rows with getListAsSQL or getOneAsSQL. Both helpers map each cursor row through
 * setBaseItem and close the database afterwards. save picks update or insert by id, and
 * iniContentValues fills the inherited contentValues field right before each write.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk.alsalia.pojo.SysState;

import java.util.ArrayList;
import java.util.Date;

public class SysStateDao  extends DBHelper2 {
    public SysStateDao(Context context) {
        super(context);
    }
    public void iniContentValues(SysState model){
        contentValues = new ContentValues();
        contentValues.put("id", model.id);
        contentValues.put("StateFixFlag", model.StateFixFlag);
        contentValues.put("StateId", model.StateId);
        contentValues.put("CNStateName", model.CNStateName);
        contentValues.put("TWStateName", model.TWStateName);
        contentValues.put("ENStateName", model.ENStateName);
        contentValues.put("StateType", model.StateType);
        contentValues.put("time", model.time);
    }
    public SysState setBaseItem(Cursor cursor) {
        SysState model = new SysState();
        model.id = cursor.getInt(cursor.getColumnIndex("id"));
        model.StateFixFlag = cursor.getString(cursor.getColumnIndex("StateFixFlag"));
        model.StateId = cursor.getString(cursor.getColumnIndex("StateId"));
        model.CNStateName = cursor.getString(cursor.getColumnIndex("CNStateName"));
        model.TWStateName = cursor.getString(cursor.getColumnIndex("TWStateName"));
        model.ENStateName = cursor.getString(cursor.getColumnIndex("ENStateName"));
        model.StateType = cursor.getString(cursor.getColumnIndex("StateType"));
        model.time = cursor.getLong(cursor.getColumnIndex("time"));
        return model;

    }
    //转义单引号,避免拼接进SQL的值破坏语句
    private static String quote(String value) {
        // Doubling each single quote keeps the value inside its quoted literal; for example, a'b
        // becomes a''b. A null passes through and is concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }
    public String getName(String TagName, String StateId) {
        SysState model = getOneAsSQL("Select * from " + tableName + " where StateFixFlag='" + quote(TagName) + "' and StateId='" + quote(StateId) + "' ");
        // Returns the Chinese name column, or the StateId itself when no row matches, so callers
        // always get some text.
        return model==null?StateId:model.CNStateName;
    }
    public ArrayList<SysState> getListByStateFixFlag(String StateFixFlag){
        // Rows whose stateid is 2 are left out.
        return getListAsSQL("Select * from " + tableName + " where StateFixFlag='" + quote(StateFixFlag) + "' and stateid <> 2");
    }
    public ArrayList<SysState> getListByStateFixFlag(String StateFixFlag,String conditions){
        StringBuffer sb = new StringBuffer();
        sb.append("Select * from " + tableName + " where StateFixFlag='" + quote(StateFixFlag) + "' ");
        // conditions is appended as raw SQL after the StateFixFlag test and is not quoted, so it
        // must begin with a connector such as and or order by.
        sb.append(conditions);
        return getListAsSQL(sb.toString());
    }
    @Override
    String setTableName() {
        return getTableName();
    }

    public static String getTableName() {
        return "SysState";
    }

    public ArrayList<SysState> getListAsSQL(String sql) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[0]);
        ArrayList<SysState> list=new ArrayList<SysState>();
        SysState model;
        // On an empty cursor, moveToFirst leaves the cursor past the end, so an empty list is
        // returned.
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

    public SysState getById(int id) {
        // id is an int, so the concatenated text can only be a number.
        return getOneAsSQL("select * from " + tableName + " where id=" + id);
    }

    /**
     * Returns only the first row, or null when no row matches.
     */
    public SysState getOneAsSQL(String sql) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[0]);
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
    public long save(SysState model) {
        long id = 0l;
        // A missing or zero time is set to now before writing.
        if(model.time == null||0l==model.time) model.time =  new Date().getTime();
        // An id of 1 or more updates the existing row and returns the changed-row count. Otherwise
        // the model is inserted and the new id, or -1, is returned.
        if (model.id != null&&model.id>=1) {
            id = update(model);
        } else {
            id = insert(model);
            //id<0是失败

        }
        return id;
    }
    public long insert(SysState model) {
        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        iniContentValues(model);
        long id = db.insert(tableName, null, contentValues);
        // 插入后model变成带有ID的
        if (id != -1) model.id = (int) (id);
        db.close();
        return id;
    }


    public int update(SysState model) {
        SQLiteDatabase db = null;
        db = this.getWritableDatabase();
        iniContentValues(model);
        int c = db.update(tableName, contentValues, "id=?", new String[]{"" + model.id});
        db.close();
        return c;

    }


}
