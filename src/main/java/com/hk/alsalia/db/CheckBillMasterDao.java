/*
 * Reads open check bills from the local CheckBillMaster table and stores bill rows that were
 * fetched from the server. Queries always filter on company, stock, person and ConfirmStatus '0'.
 * wareHouseNo and billType decide the CheckBound and CheckType conditions. Saving replaces rows
 * one by one inside a single transaction.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.pojo.CheckBillMaster;

public class CheckBillMasterDao extends DBHelper2{

	public CheckBillMasterDao(Context context) {
		super(context);
	}

	@Override
	String setTableName() {
		return CheckBillMaster.class.getSimpleName();
	}

	public ContentValues iniContentValues(CheckBillMaster checkBillMaster) {
		return checkBillMaster.iniContentValues();
	}

	/** 返回盘点批次信息 */
	public DataTable GetBillNoList(String companyId,String fromStockID,String personnelId,String wareHouseNo,String billType) {
		// 根据 CheckBound 与 CheckType 区分查询条件
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(" SELECT * FROM CheckBillMaster ");

		// wareHouseNo "2" or "4" is bound as CheckBound, and billType only chooses between
		// CheckType '12' and not '12'. For example, "4" with "3" gives CheckBound = '4' and
		// CheckType <> '12'. Any other wareHouseNo ignores CheckBound and binds billType as
		// CheckType.
		if ("2".equals(wareHouseNo)) {
			if ("12".equals(billType)) {
				stringBuilder
						.append(" WHERE CompanyID = ? AND StockID =? AND PersonnelID = ? AND CheckBound = ? And ConfirmStatus = '0' And CheckType ='12'");
				return this.getTableBySql(stringBuilder.toString(), new String[] { companyId,
								fromStockID, personnelId, wareHouseNo });
			} else {
				stringBuilder
						.append(" WHERE CompanyID = ? AND StockID =? AND PersonnelID = ? AND CheckBound = ? And ConfirmStatus = '0' And CheckType <> '12'");
				return this.getTableBySql(stringBuilder.toString(), new String[] { companyId,
						fromStockID, personnelId, wareHouseNo });
			}
		} else {
			if ("4".equals(wareHouseNo)) {
				if ("12".equals(billType)) {
					stringBuilder
					.append(" WHERE CompanyID = ? AND StockID =? AND PersonnelID = ? AND CheckBound = ? And ConfirmStatus = '0' And CheckType = '12'");
					return this.getTableBySql(stringBuilder.toString(), new String[] { companyId,
							fromStockID, personnelId, wareHouseNo });
				} else {
					stringBuilder
					.append(" WHERE CompanyID = ? AND StockID =? AND PersonnelID = ? AND CheckBound = ? And ConfirmStatus = '0' And CheckType <> '12'");
					return this.getTableBySql(stringBuilder.toString(), new String[] { companyId,
							fromStockID, personnelId, wareHouseNo });
				}
			} else {
				stringBuilder
						.append(" WHERE CompanyID = ? AND StockID =? AND PersonnelID = ? AND CheckType = ?  And ConfirmStatus = '0'");

				String[] params = new String[] { companyId, fromStockID,
						personnelId, billType };

				return this.getTableBySql(stringBuilder.toString(), params);
			}
		}
	}

	/** 从服务器取过来的表中保存数据 */
	public boolean saveFromTable(DataTable postbillmaster) {
		System.out.println("CheckBillMaster.saveFromTable:begin!");
		// A table that DataTable.isNull rejects means there is nothing to save, and the method
		// reports success.
		if (DataTable.isNull(postbillmaster)) {
			System.out.println("CheckBillMaster.saveFromTable:NoData!");
			return true;
		}
		SQLiteDatabase database = getReadableDatabase();
		database.beginTransaction();
		try {
			for (DataRow row : postbillmaster.rows) {
				CheckBillMaster checkBillMaster = new CheckBillMaster(row);
				// Each row is inserted, or overwrites a conflicting row; a return of -1 exits
				// before setTransactionSuccessful, so no row from this table is kept.
				long c = database.replace(tableName, null, iniContentValues(checkBillMaster));
				if (-1 == c) {
					System.out.println("CheckBillMaster.saveFromTable:插入数据失败!");
					return false;
				}
			}
			database.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			System.out.println("CheckBillMaster.saveFromTable:" + e.getMessage());
			return false;
		} finally {
			database.endTransaction();
			database.close();
		}
	}

}
