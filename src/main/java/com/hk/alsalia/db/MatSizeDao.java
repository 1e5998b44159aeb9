/*
 * Maps barcodes to a material and size through the MatSize table, which holds only BarCode,
 * MaterialID and SizeID, and bulk-loads that table from downloaded rows. getListByBarcode joins
 * against the vwScanMat view for the descriptive fields and builds MaterialSize objects through
 * getScanMatFromCursor. saveFromTable replaces rows inside one transaction that is rolled back on
 * the first failure.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.pojo.BaseTableBean;
import com.hk.alsalia.pojo.MatSize;
import com.hk.alsalia.pojo.MaterialSize;

import java.util.ArrayList;

public class MatSizeDao extends DBHelper2 {

	public MatSizeDao(Context context) {
		super(context);
	}

	@Override
	String setTableName() {
		return MatSize.class.getSimpleName();
	}

	public ContentValues iniContentValues(MatSize model) {
		ContentValues values = new ContentValues();
		values.put("BarCode",model.BarCode);
		values.put("MaterialID",model.MaterialID);
		values.put("SizeID",model.SizeID);
		return values;	
	}

	public ArrayList<MaterialSize> getListByBarcode(String barcode){
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder sb = new StringBuilder();
       	// The LEFT JOIN keeps a barcode even when the view has no row for its material and size.
       	// In that case MaterialID, SizeID and BarCode still come from MatSize, while the view
       	// columns carry no values.
       	sb.append("SELECT a.MaterialID,b.MaterialCode,b.MaterialShortName,b.CardID,a.SizeID,b.SizeName,a.BarCode FROM MatSize a")
  	    	.append(" LEFT JOIN vwScanMat b ON a.MaterialID = b.MaterialID AND a.SizeID = b.SizeID")
           	.append(" WHERE a.BarCode = ?");
		ArrayList<MaterialSize> listMat=new ArrayList<MaterialSize>();
		Cursor c = db.rawQuery(sb.toString(), new String[] {barcode });
		try {
			c.moveToFirst();
			while(!c.isAfterLast()){
				listMat.add(getScanMatFromCursor(c));
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return listMat;
	}
	/**
	 * Reads columns by name, so the SELECT must return them as MaterialID, MaterialCode,
	 * MaterialShortName, CardID, SizeID, SizeName and BarCode.
	 */
	public MaterialSize getScanMatFromCursor(Cursor c){
		MaterialSize item = new MaterialSize();
        item.MaterialID = BaseTableBean.getStr(c,"MaterialID");
        item.MaterialCode = BaseTableBean.getStr(c,"MaterialCode");
        item.MaterialShortName = BaseTableBean.getStr(c,"MaterialShortName");
        item.CardID = BaseTableBean.getStr(c,"CardID");
        item.SizeID = BaseTableBean.getStr(c,"SizeID");
        item.SizeName = BaseTableBean.getStr(c,"SizeName");
        item.Barcode = BaseTableBean.getStr(c,"BarCode");
        return item;
	}

	public boolean saveFromTable(DataTable data){
		System.out.println("MatSize.saveFromTable:begin!");
		// Null or empty input counts as success without touching the database.
		if(DataTable.isNull(data)){
			System.out.println("MatSize.saveFromTable:NoData!");
			return true;
		}
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			long result=0;
			for (DataRow row : data.rows) {
				// replace returns -1 on failure. Returning false before setTransactionSuccessful
				// lets endTransaction undo every row of this batch.
				result=db.replace(tableName, null, iniContentValues(new MatSize(row)));
				if (-1 == result){//如果为失败,则撤销事务
					System.out.println("MatSize.saveFromTable:插入数据失败!");
					return false;
				}
			}
			System.out.println("MatSize.saveFromTable:Success!");
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			System.out.println("MatSize.saveFromTable:"+e.getMessage());
			return  false;
		}finally{
			db.endTransaction();
			db.close();
		}
	}
	
}
