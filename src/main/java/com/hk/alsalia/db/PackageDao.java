/*
 * Copies package (box code) records from a server DataTable into the local Package table and looks
 * them up by package barcode. saveFromTable builds a Package model from each DataRow and writes it
 * with replace inside one transaction, committing only when every row succeeds. getPackageList
 * reads every column for one company and barcode.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;

/**
 * 箱码
 */
public class PackageDao extends DBHelper2 {
    public PackageDao(Context context) {
        super(context);
    }

    @Override
    String setTableName() {
        // The table name is the simple class name of the Package model.
        return com.hk.alsalia.pojo.Package.class.getSimpleName();
    }

    public ContentValues iniContentValues(com.hk.alsalia.pojo.Package model){
        return model.iniContentValues();
    }
    /**
     * 同步Package到本地手机
     * @param dtPackage 服务器返回数据结构
     * @return 是否保存成功
     */
    public boolean saveFromTable(DataTable dtPackage){
        System.out.println("CheckBillDetail.saveFromTable:begin!");
        // A null or empty table counts as success and opens no database.
        if(DataTable.isNull(dtPackage)){
            System.out.println("CheckBillDetail.saveFromTable:NoData!");
            return true;
        }
        SQLiteDatabase db = getWritableDatabase();
        boolean result = true;
        db.beginTransaction();
        try {
            for(DataRow dr:dtPackage.rows){
                com.hk.alsalia.pojo.Package model = new com.hk.alsalia.pojo.Package(dr);
                ContentValues cv = iniContentValues(model);
                // replace overwrites a row that conflicts on a unique key instead of adding a
                // duplicate. It returns -1 on failure; the loop then stops, and because
                // setTransactionSuccessful is skipped, endTransaction rolls back the rows already
                // written.
                long i = db.replace(tableName, null, cv);
                if(-1==i){
                    result = false;
                    System.out.println("PackageBarCode.saveFromTable:插入数据失败!");
                    break;
                }
            }
            if(result){
                System.out.println("PackageBarCode.saveFromTable:Success!");
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            // An exception also ends in a rollback and a false result.
            result = false;
            System.out.println("PackageBarCode.saveFromTable:"+ex.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;
    }
    //按箱码查询本地箱信息
    public DataTable getPackageList(String CompanyID, String packageBarCode){
        StringBuilder sb2 = new StringBuilder();
        sb2.append(" SELECT * FROM Package a ");
        sb2.append(" WHERE a.CompanyID = ? AND a.PackageBarCode = ?");
        DataTable dt = getTableBySql(sb2.toString(), new String[]{CompanyID, packageBarCode});
        return dt;
    }
}
