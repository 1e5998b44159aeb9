/*
 * Reads and writes the EwsSingleSowing table of the local SQLite store through the inherited
 * helper. Reads go through getTableBySql and come back as a DataTable. Each write opens the
 * writable database, runs one parameterised statement inside its own transaction and closes the
 * database in finally. An exception inside the transaction is not rethrown: its message goes to
 * showError, and the transaction rolls back because it was never marked successful.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.pojo.EwsSingleSowing;

public class EwsSingleSowingDao extends DBHelper2 {
    public EwsSingleSowingDao(Context context) {
        super(context);
    }

    @Override
    String setTableName() {
        return EwsSingleSowing.class.getSimpleName();
    }

    public  ContentValues iniContentValues(EwsSingleSowing model){
        return model.iniContentValues();
    }

    /**
     * Matches rows on all eight key columns at once. The bound array keeps the placeholder order,
     * so reordering one means reordering the other.
     */
    public DataTable getData(String CompanyID, String PickBillNo, String StorerID,String WaveBillNo, String OrderOutNo,String StockID,String SowingNo,String BarCode) {
        return this.getTableBySql("SELECT * from EwsSingleSowing where CompanyID=? and PickBillNo=? and StorerID=? and WaveBillNo=? and OrderOutNo=? and StockID=? and SowingNo=? and BarCode=?", new String[]{CompanyID, PickBillNo, StorerID,WaveBillNo, OrderOutNo,StockID,SowingNo,BarCode});
    }
    public DataTable getAll() {
        return this.getTableBySql("SELECT * from EwsSingleSowing", new String[]{});
    }
    /**
     * Removes every row for one company, stock and wave at once. An exception rolls the transaction
     * back and is reported through showError.
     */
    public void  doDelete(String CompanyID,String StockID,String WaveBillNo){
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            db.execSQL(" Delete From EwsSingleSowing Where CompanyID = ?  And StockID = ? and WaveBillNo=?", new String[]{
                    CompanyID, StockID,WaveBillNo
            });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            this.showError(e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }

    }
    /**
     * The parameter order differs from the column list, so the bound array follows the columns,
     * not the parameters. Every value is a String, so a mismatch would silently store values in
     * the wrong columns.
     */
    public  void  doInsert(String PickQty, String StorerID, String SowingNo,String BarCode, String CompanyID, String PickBillNo,String WaveBillNo,String OrderOutNo, String StockID,String tagList){
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            db.execSQL(" Insert into EwsSingleSowing (CompanyID,SowingNo,PickBillNo,StorerID,BarCode,PickQty,WaveBillNo,OrderOutNo,StockID,tagList) Values (?,?,?,?,?,?,?,?,?,?) ", new String[]{
                    CompanyID,SowingNo,PickBillNo,StorerID,BarCode,PickQty,WaveBillNo,OrderOutNo,StockID,tagList
            });

                db.setTransactionSuccessful();
        } catch (Exception e) {
            this.showError(e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }
    /**
     * The SET list writes CompanyID, SowingNo, PickBillNo, StorerID, BarCode and WaveBillNo back
     * with the same values the WHERE clause matches on. Only PickQty and tagList can actually
     * change, and OrderOutNo and StockID are used only for matching.
     */
    public void  doUpdate(String PickQty, String StorerID, String SowingNo,String BarCode, String CompanyID, String PickBillNo,String WaveBillNo,String OrderOutNo, String StockID,String tagList){
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            db.execSQL(" update EwsSingleSowing set CompanyID=?,SowingNo=?,PickBillNo=?,StorerID=?,BarCode=?,PickQty=?,WaveBillNo=?,tagList = ?  where CompanyID = ? And PickBillNo = ? And StorerID = ? and WaveBillNo=? and OrderOutNo=? and StockID=?and SowingNo=? and BarCode=? ", new String[]{
                    CompanyID,SowingNo,PickBillNo,StorerID,BarCode,PickQty,WaveBillNo,tagList,
                    CompanyID, PickBillNo, StorerID,WaveBillNo, OrderOutNo,StockID,SowingNo,BarCode
            });

            db.setTransactionSuccessful();
            Log.e("执行完毕","isOver");
        } catch (Exception e) {
            this.showError(e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
