/*
 * Reads and rewrites the per-storer count lines of a check bill in the local MaterialStorer table.
 * The query methods join these lines to CheckBillDetail and to item and size tables, and return
 * DataTable results through getTableBySql; the export queries keep only positive quantities. Both
 * saveData overloads replace every line of one company, bill and storer inside a single
 * transaction, then set Flag = 1 on that storer's CheckBillDetail row. The lines and the flag are
 * therefore stored together or not changed at all.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

/**
 *  存货调查--每个仓库的盘点数据
 */
public class MaterialStorerDao extends DBHelper2 {
    public MaterialStorerDao(Context context) {
        super(context);
    }

    @Override
    String setTableName() {
        // The table name is the simple class name of the MaterialStorer model, so the table and
        // the model class must share that name.
        return com.hk.alsalia.pojo.MaterialStorer.class.getSimpleName();
    }

    public ContentValues iniContentValues(com.hk.alsalia.pojo.MaterialStorer model) {
        // The column mapping comes from the model itself.
        return model.iniContentValues();
    }

    /**
     * Returns lines for one storer code. The filter tests c.StorerCode, so a line with no matching
     * CheckBillDetail row (all c columns NULL) is dropped even though that table is LEFT JOINed.
     * Item and size names come from vwScanMat, matched on both MaterialID and SizeID, and stay
     * NULL when there is no match.
     */
    public DataTable getMaterilStorer(String CompanyID, String BillNo, String StorerCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT c.StorerCode,c.StorerID,b.MaterialCode,b.MaterialShortName,b.SizeName,a.BarCode,a.Qty FROM MaterialStorer a ");
        sb.append(" LEFT JOIN vwScanMat b ON a.MaterialID = b.MaterialID AND a.SizeID = b.SizeID ");
        sb.append(" LEFT JOIN CheckBillDetail c ON a.CompanyID = c.CompanyID AND a.BillNo = c.BillNo AND a.StockID = c.StockID ");
        sb.append(" AND a.PersonnelID = c.PersonnelID AND a.StorerID = c.StorerID ");
        sb.append(" WHERE a.CompanyID = ? AND a.BillNo = ? AND c.StorerCode = ? ");
        return getTableBySql(sb.toString(),new String[]{CompanyID,BillNo,StorerCode});
    }
    public DataTable getCheckDetail(String CompanyID,String BillNo, String StorerID){
        // MaterialCode, MaterialShortName, ProRetailPrice, SizeName and CardName are returned as
        // empty strings, so the result has those columns without joining any item table. Only the
        // values stored in MaterialStorer, such as BarCode, Qty, tagList and the ids, carry data.
        String sql = " Select BarCode, Qty, '' MaterialID, '' MaterialCode, '' MaterialShortName, '' ProRetailPrice, '' SizeName, '' CardName, tagList, MaterialID, SizeID, CardID, YearNo From MaterialStorer a  WHERE a.CompanyID = ? AND a.BillNo = ? AND a.StorerID = ?";
        return getTableBySql(sql,new String[]{CompanyID,BillNo,StorerID});
    }
    public DataTable getCheckDetailExtends(String CompanyID,String BillNo, String StorerID){
        // Item details are found through the barcode: MatSize gives MaterialID and SizeID, and
        // MatInfo and SizeInfo add names and price. An unknown barcode still yields a row, with
        // NULL detail columns.
        String sql = "SELECT b.BarCode, b.MaterialID, b.SizeID, c.CardID, c.YearNo, c.MaterialCode, c.MaterialShortName, c.ProRetailPrice, d.SizeName " +
                " FROM  MaterialStorer a " +
                "       LEFT JOIN MatSize b ON a.BarCode = b.BarCode " +
                "       LEFT JOIN MatInfo c ON b.MaterialID = c.MaterialID " +
                "        LEFT JOIN SizeInfo d ON b.SizeID = d.SizeID " +
                " WHERE a.CompanyID = ? AND a.BillNo = ? AND a.StorerID = ?";
        return getTableBySql(sql,new String[]{CompanyID,BillNo,StorerID});
    }
    public String getCheckDetailSum(String CompanyID, String BillNo){
        StringBuilder sb = new StringBuilder();
        // Only positive quantities are summed, so a line with Qty 3 and one with Qty -1 give 3.
        sb.append(" SELECT sum(a.Qty) as Qty FROM MaterialStorer a ");
        sb.append(" WHERE a.CompanyID = ? AND  a.BillNo = ? And a.Qty > 0 ");
        DataTable dtSum = getTableBySql(sb.toString(),new String[]{CompanyID,BillNo});
        // Returns the first cell of the first row. "0" is returned only when DataTable.isNull
        // reports no result.
        if (!DataTable.isNull(dtSum)) {
            return dtSum.rows.get(0).get(0);
        }
        return "0";
    }
    public DataTable getCheckDetailForExport(String CompanyID, String BillNo) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT b.StorerCode,a.BarCode,a.Qty FROM MaterialStorer a ");
        // The inner join drops any line whose storer has no CheckBillDetail row for the same
        // company and bill.
        sb.append(" inner join CheckBillDetail b on a.CompanyID = b.CompanyID and a.BillNo = b.BillNo and a.StorerID = b.StorerID ");
        sb.append(" WHERE a.CompanyID = ? AND  a.BillNo = ? AND a.Qty > 0 ");
        DataTable dt = getTableBySql(sb.toString(),new String[]{CompanyID,BillNo});
        return dt;
    }
    public DataTable getOneStorerDetailForExport(String CompanyID, String BillNo,String StorerID){
        StringBuilder sb = new StringBuilder();
        // Same as the export above, but limited to one storer and also returning the tag and item
        // columns written by the second saveData overload.
        sb.append(" SELECT b.StorerCode,a.BarCode,a.Qty,a.tagList,a.MaterialID,a.SizeID,a.CardID,a.YearNo FROM MaterialStorer a ");
        sb.append(" inner join CheckBillDetail b on a.CompanyID = b.CompanyID and a.BillNo = b.BillNo and a.StorerID = b.StorerID ");
        sb.append(" WHERE a.CompanyID = ? AND  a.BillNo = ? AND a.StorerID = ? And a.Qty > 0 ");
        return getTableBySql(sb.toString(),new String[]{CompanyID,BillNo,StorerID});
    }
    public int clearStorer(String CompanyID,String BillNo,String StorerID){
        // Returns the count from the inherited delete. The storer's CheckBillDetail Flag is left
        // unchanged.
        return delete(" CompanyID = ? AND  BillNo = ? AND StorerID = ? ", new String[]{CompanyID,BillNo,StorerID});
    }
    /**
     * The old lines are deleted and the new ones inserted in one transaction. If any step throws,
     * endTransaction rolls all of it back, the message goes to showError and false is returned.
     * Each row of dtStorer needs BarCode and Qty, and SourceBillNo is always written as an empty
     * string.
     */
    public boolean saveData(String CompanyID,String BillNo,String StorerID,DataTable dtStorer){
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            //先删除该仓库的存货
            db.execSQL(" Delete From MaterialStorer Where CompanyID = ? And BillNo = ? And StorerID = ? ", new String[]{CompanyID, BillNo, StorerID});
            //再重新插入
            SQLiteStatement stat = db.compileStatement(" Insert into MaterialStorer (CompanyID,BillNo,SourceBillNo,StorerID,BarCode,Qty) Values (?,?,?,?,?,?) ");
            // The insert is compiled once and reused for every row. This inner finally closes it
            // even when an insert throws.
            try {
            for(DataRow dr : dtStorer.rows){
                System.out.println(CompanyID+BillNo+StorerID+dr.get("BarCode")+dr.get("Qty"));
                stat.bindString(1,CompanyID);
                stat.bindString(2,BillNo);
                stat.bindString(3,"");
                stat.bindString(4,StorerID);
                stat.bindString(5,dr.get("BarCode"));
                // Qty is read as an int and bound as a long.
                stat.bindLong(6, dr.getInt("Qty"));
                stat.execute();
                // Clears all parameters so that no value carries over to the next row.
                stat.clearBindings();
            }
            } finally {
                stat.close();
            }
            //最后更新仓库盘点状态
            db.execSQL("Update CheckBillDetail Set Flag = 1 Where  CompanyID = ? And BillNo = ? And StorerID = ? ",
                    new String[]{CompanyID, BillNo, StorerID});
            // Reached only after the delete, every insert and the flag update have succeeded, and
            // this call is what makes endTransaction commit.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            showError(ex.getMessage());
            return false;
        } finally {
            db.endTransaction();
            // Closing here means each save opens its own handle through getWritableDatabase.
            db.close();
        }
    }
    /**
     * Runs the same delete, insert and flag sequence as the overload above, but each line also
     * stores tag and item data taken from list, matched by barcode.
     */
    public boolean saveData(String CompanyID,String BillNo,String StorerID,DataTable dtStorer,ArrayList<M3MatSize> list){
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            //先删除该仓库的存货
            db.execSQL(" Delete From MaterialStorer Where CompanyID = ? And BillNo = ? And StorerID = ? ", new String[]{CompanyID, BillNo, StorerID});
            //再重新插入
            SQLiteStatement stat = db.compileStatement(" Insert into MaterialStorer (CompanyID,BillNo,SourceBillNo,StorerID,BarCode,Qty,tagList,MaterialID,SizeID,CardID,YearNo) Values (?,?,?,?,?,?,?,?,?,?,?) ");
            try {
            for(DataRow dr : dtStorer.rows){
                System.out.println(CompanyID+BillNo+StorerID+dr.get("BarCode")+dr.get("Qty"));
                stat.bindString(1,CompanyID);
                stat.bindString(2,BillNo);
                stat.bindString(3,"");
                stat.bindString(4,StorerID);
                stat.bindString(5,dr.get("BarCode"));
                stat.bindLong(6, dr.getInt("Qty"));
                // Uses the first list entry whose Barcode equals the row's BarCode ignoring case,
                // then stops searching; for example, row "ab12" matches entry "AB12". A null
                // Barcode in list throws, which rolls back the whole save.
                for (M3MatSize tagi : list) {
                    if (tagi.Barcode.equalsIgnoreCase(dr.get("BarCode"))) {
                        // Columns 7 to 11 are bound only when the matched entry has a non-empty
                        // tagList. Otherwise, or when nothing matches, they stay unbound after the
                        // previous clearBindings and are stored as NULL.
                        if (tagi.tagList != null && tagi.tagList.size() > 0) {
                            // tagList is stored as a JSON array string made by Gson.
                            String jsonStr = new Gson().toJson(tagi.tagList);
                            stat.bindString(7, jsonStr);
                            stat.bindString(8,tagi.MaterialID);
                            stat.bindString(9,tagi.SizeID);
                            stat.bindString(10,tagi.CardID);
                            stat.bindString(11,tagi.YearNo);
                        }
                        break;
                    }
                }
                stat.execute();
                stat.clearBindings();
            }
            } finally {
                stat.close();
            }
            //最后更新仓库盘点状态
            db.execSQL("Update CheckBillDetail Set Flag = 1 Where  CompanyID = ? And BillNo = ? And StorerID = ? ",
                    new String[]{CompanyID, BillNo, StorerID});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            showError(ex.getMessage());
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
