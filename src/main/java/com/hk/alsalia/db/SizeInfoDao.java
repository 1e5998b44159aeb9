/*
 * Writes size records from a server DataTable into the local SizeInfo table. iniContentValues maps
 * the four columns SizeID, SizeCode, SizeName and ModifyDTM. saveFromTable applies replace to
 * every incoming row inside one transaction and commits only if no row fails.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.pojo.SizeInfo;

public class SizeInfoDao extends DBHelper2 {
    public SizeInfoDao(Context context) { super(context); }

    @Override
    String setTableName() {
        return SizeInfo.class.getSimpleName();
    }

    public ContentValues iniContentValues(SizeInfo model) {
        // Only these four columns are written. Because replace deletes a conflicting row before
        // inserting, any other column of that row falls back to its default.
        ContentValues cv = new ContentValues();
        cv.put("SizeID", model.SizeID);
        cv.put("SizeCode", model.SizeCode);
        cv.put("SizeName", model.SizeName);
        cv.put("ModifyDTM", model.ModifyDTM);
        return cv;
    }
    public boolean saveFromTable(DataTable dtUpdate) {
        System.out.println("MatInfo.updateByModifyDTM:begin!");
        // A null or empty table counts as success and opens no database.
        if(DataTable.isNull(dtUpdate)){
            System.out.println("MatInfo.updateByModifyDTM:NoData!");
            return true;
        }
        SQLiteDatabase db = getWritableDatabase();
        boolean result = true;
        db.beginTransaction();
        try {
            for(DataRow dr:dtUpdate.rows){
                SizeInfo model = new SizeInfo(dr);
                ContentValues cv = iniContentValues(model);
                long i = db.replace(tableName, null, cv);
                // A -1 from replace stops the loop; without setTransactionSuccessful,
                // endTransaction discards the rows already written.
                if(-1==i){
                    result = false;
                    System.out.println("SizeInfo.updateByModifyDTM:插入数据失败!");
                    break;
                }
            }
            if(result){
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            // An exception also ends in a rollback and a false result.
            result = false;
            System.out.println("SizeInfo.updateByModifyDTM:"+ex.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;
    }
}
