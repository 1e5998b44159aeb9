/*
 * Reads material data from the vwScanMat view for code searches and bulk-stores downloaded rows
 * into the MatInfo table. saveFromTable converts each DataRow to a MatInfo and writes it with
 * replace, all inside one transaction, so a batch is stored entirely or not at all.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.pojo.MatInfo;

import java.util.ArrayList;

public class MatInfoDao extends DBHelper2{

	public MatInfoDao(Context context) {
		super(context);
	}
	
	@Override
	String setTableName() {
		return MatInfo.class.getSimpleName();
	}
	
	public ContentValues iniContentValues(MatInfo model) {
		ContentValues values = new ContentValues();
		values.put("MaterialID",model.MaterialID);
		values.put("MaterialCode",model.MaterialCode);
		values.put("MaterialShortName",model.MaterialShortName);
		values.put("CardID",model.CardID);
		values.put("YearNo",model.YearNo);
		values.put("ProRetailPrice",model.ProRetailPrice);
		values.put("ModifyDTM",model.ModifyDTM);
		return values;	
	}

	public ArrayList<MatInfo> getMatInfoByMatCode(String matCode){
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<MatInfo> MatInfoList=new ArrayList<MatInfo>();
		// A LIKE pattern with % on both sides matches anywhere in the code; for example, "A12"
		// finds "XA123". A % or _ inside matCode also acts as a wildcard.
		String strSql = "SELECT MaterialID,MaterialCode,MaterialShortName,SizeID,SizeName,CardID,YearNo,BarCode,ProRetailPrice"
				+ " FROM vwScanMat WHERE MaterialCode LIKE ?";
		Cursor c = db.rawQuery(strSql, new String[] {"%"+matCode+"%" });
		try {
			c.moveToFirst();
			while(!c.isAfterLast()){
				MatInfoList.add(new MatInfo(c));
				c.moveToNext();
			}
		} finally {
			c.close();
			db.close();
		}
		return MatInfoList;
	}

	public boolean saveFromTable(DataTable data){
		System.out.println("MatInfo.saveFromTable:begin!");
		// A null or empty table counts as success, and the database is never opened.
		if(DataTable.isNull(data)){
			System.out.println("MatInfo.saveFromTable:NoData!");
			return true;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			long result=0;
			for (DataRow row : data.rows) {
				// replace inserts a row, or replaces one that clashes on a unique key, and returns
				// -1 on failure.
				result=db.replace(tableName, null, iniContentValues(new MatInfo(row)));
				if (-1 == result){//如果为失败,则撤销事务
					System.out.println("MatInfo.saveFromTable:插入数据失败!");
					// Returning here skips setTransactionSuccessful, so endTransaction in finally
					// rolls back every row already written in this batch.
					return false;
				}
			}
			System.out.println("MatInfo.saveFromTable:Success!");
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			System.out.println("MatInfo.saveFromTable:"+e.getMessage());
			return  false;
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	
}
