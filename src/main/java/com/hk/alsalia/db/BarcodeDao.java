/*
 * Gives access to the local BarCode table and its joined MatSize, MatInfo and SizeInfo tables. It
 * checks whether a barcode exists, reads material and size details for a barcode, and replaces
 * local rows with rows fetched from the server. Each method opens its own database handle and
 * closes it in a finally block. Both save methods run inside one transaction, so a failure leaves
 * the tables unchanged.
 */
package com.hk.alsalia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;

/**
 * 条码获取表
 */
public class BarcodeDao extends DBHelper2 {
	public BarcodeDao(Context context) {
		super(context);
	}

	@Override
	protected String setTableName() {
		// The table name that the DBHelper2 base class uses for this DAO.
		return "BarCode";
	}

	/** 返回true和false */
	public boolean checkBarCode(String barcode) {
		String sql = "Select BarCode From BarCode Where BarCode =?";
		String[] paramArray = { barcode };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, paramArray);
		// The result depends only on whether any row matched; the finally block closes the cursor
		// and the database even after the early return.
		try {
			if (null != cur) {
				if (cur.getCount() > 0) {
					return true;
				}
			}
			return false;
		} finally {
			cur.close();
			db.close();
		}
	}

	/** 得到条码对应的信息 */
	public DataTable getMatInfoByBarCode(String barcode) {
		// Left joins keep a MatSize row in the result even when it has no matching MatInfo or
		// SizeInfo row; those columns then come back empty.
		String sql = "SELECT * FROM   MatSize a"
				+ "        left JOIN MatInfo b ON a.MaterialID = b.MaterialID"
				+ "        left JOIN SizeInfo c ON a.SizeID = c.SizeID"
				+ " WHERE  a.BarCode = ?";
		String[] params = { barcode };
		return this.getTableBySql(sql, params);
	}

	/** 从服务器取过来的表中保存数据 */
	public boolean saveFromTable(DataTable table) {
		System.out.println("Barcode.saveFromTable:Begin!");
		// A table that DataTable.isNull rejects counts as nothing to save and reports success.
		if (DataTable.isNull(table)) {
			System.out.println("Barcode.saveFromTable:NoData!");
			return true;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The incoming barcodes are staged in a temporary table, so the delete and the insert
			// below each run as one set-based statement instead of one per row.
			db.execSQL("CREATE temporary TABLE TM ( BarCode TEXT COLLATE NOCASE )");
			String sql = "Insert into TM(BarCode)Values(?)";
			// Compiled once and rebound for each row; clearBindings resets the parameter before
			// the next row is bound.
			SQLiteStatement stat = db.compileStatement(sql);
			for (DataRow row : table.rows) {
				stat.bindString(1, row.get("BarCode"));
				stat.execute();
				stat.clearBindings();
			}
			// Deleting matching barcodes first means a barcode that is already stored is replaced
			// rather than stored twice.
			sql = " DELETE FROM BarCode Where BarCode In (Select BarCode From TM)"; // 保存数据之前先删除原有条码
			db.execSQL(sql);
			sql = " INSERT INTO BarCode(BarCode) SELECT BarCode FROM TM ";
			db.execSQL(sql);
			sql = " Drop Table TM ";
			db.execSQL(sql);
			System.out.println("Barcode.saveFromTable:Success!");
			// Reached only when every statement succeeded; otherwise endTransaction rolls back all
			// inserts and deletes.
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			System.out.println("Barcode.saveFromTable:" + e.getMessage());
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 保存服务器取过来的表
	 * @param matSizeTable 材料尺码信息表
	 * @return 是否成功
	 */
	public boolean saveMatSizeInfo(DataTable matSizeTable) {
		System.out.println("Barcode.saveMatSizeInfo:Begin!");
		if (DataTable.isNull(matSizeTable)) {
			System.out.println("Barcode.saveMatSizeInfo:NoData!");
			return true;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		String bc ,matID,sizeID;//删除依据
		try {
			// Two passes: every old row is deleted before any insert, so the deletes for a later
			// row cannot remove rows that an earlier row of the same table just inserted.
			for (DataRow row : matSizeTable.rows) { // 保存数据之前先删除原有的
				bc = row.get("BarCode");
				matID = row.get("MaterialID");
				sizeID = row.get("SizeID");
				String matCd = row.get("MaterialCode");
				String matName = row.get("MaterialShortName");
				String cardid = row.get("CardID");
				String retail = row.get("ProRetailPrice");
				String motDtm = row.get("ModifyDTM");
				// For each row, this removes the barcode, any mapping using that barcode, any
				// mapping with the same material and size, and the material and size records
				// themselves.
				db.execSQL("Delete From BarCode Where BarCode = ? ", new String[]{ bc });
				db.execSQL("Delete From MatSize Where BarCode = ? ", new String[]{ bc });
				db.execSQL("Delete From MatSize Where MaterialID = ? And SizeID = ? ", new String[]{ matID, sizeID });
				db.execSQL("Delete From MatInfo Where MaterialID = ?", new String[] { matID });
				db.execSQL("Delete FROM SizeInfo Where SizeID = ?", new String[] { sizeID });
			}
			for (DataRow row : matSizeTable.rows) { // 重新保存
				// 条码信息
				bc = row.get("BarCode");
				// 尺码对应关系信息
				matID = row.get("MaterialID");
				sizeID = row.get("SizeID");
				// 尺码信息
				String sizeCd = row.get("SizeCode");
				String sizeNm = row.get("SizeName");
				// 材料信息
				String matCd = row.get("MaterialCode");
				String matName = row.get("MaterialShortName");
				String cardid = row.get("CardID");
				String yearNo = row.get("YearNo");
				String retail = row.get("ProRetailPrice");
				String motDtm = row.get("ModifyDTM");
				String sql = "Insert into BarCode (BarCode) Values (?) ";
				db.execSQL(sql, new String[] { bc });
				sql = "Insert into MatSize (MaterialID,SizeID,BarCode) Values (?,?,?) ";
				String[] paramArray = new String[] { matID, sizeID, bc };
				db.execSQL(sql, paramArray);
				// The NOT EXISTS guard inserts a material only once; if rows 1 and 2 both carry
				// MaterialID M1, only row 1's material fields are stored.
				sql = "Insert into MatInfo ("
						+ "MaterialID,MaterialCode,MaterialShortName,CardID,YearNo,ProRetailPrice,ModifyDTM"
						+ ") Select ?,?,?,?,?,?,? Where Not Exists (Select 1 From MatInfo Where MaterialID = ?) ";
				paramArray = new String[] { matID, matCd, matName, cardid, yearNo, retail, motDtm, matID };
				db.execSQL(sql, paramArray);
				// The same guard applies to sizes, so the first row carrying a SizeID supplies its
				// code, name and ModifyDTM.
				sql = "Insert into SizeInfo (SizeID,SizeCode,SizeName,ModifyDTM) Select ?,?,?,? "
						+ "Where Not Exists (Select 1 From SizeInfo Where SizeID = ?) ";
				paramArray = new String[] { sizeID, sizeCd, sizeNm, motDtm, sizeID };
				db.execSQL(sql, paramArray);
			}
			System.out.println("Barcode.saveMatSizeInfo:Success!");
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			System.out.println("Barcode.saveMatSizeInfo:" + e.getMessage());
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
