/*
 * Manages the local CheckBillDetail table, which holds the storers of a check bill for a company,
 * bill and person. It lists storers with a completion state derived from MaterialStorer, inserts a
 * single storer, updates Flag or IsFin, marks a storer as uploaded, rebuilds a person's storer
 * list, and saves rows fetched from the server. Each write opens its own database, runs in a
 * transaction that is rolled back on error, and closes the database in finally.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.pojo.CheckBillDetail;
import com.hk.alsalia.pojo.M3Storer;

public class CheckBillDetailDao extends DBHelper2 {

	public CheckBillDetailDao(Context context) {
		super(context);
	}

	@Override
	String setTableName() {
		// The table name is taken from the pojo class name, so the class and the table must share
		// the name CheckBillDetail.
		return CheckBillDetail.class.getSimpleName();
	}

	public ContentValues iniContentValues(CheckBillDetail checkBillDetail) {
		return checkBillDetail.iniContentValues();
	}

	/** 获取本地当前单据的储位列表 */
	public DataTable getStorerList(String companyId, String billNo,
			String personnelId) {
		StringBuilder stringBuilder = new StringBuilder();

		// IsFin is '1' when the storer has a MaterialStorer row with a non-empty StorerID;
		// otherwise it comes from the stored IsFin column. qty is the sum of those rows, which is
		// NULL when there are none.
		stringBuilder
				.append(" SELECT distinct a.CompanyID, a.BillNo, a.PersonnelID, a.StorerID, a.StorerCode, a.ParentStorerCode,")
				.append("(Case  When b.StorerID > '' Then '1'  When IsFin = 1 then '1' When IsFin = 0 Then '0' End) IsFin,")
				.append("a.Flag, Sum(b.Qty) qty FROM CheckBillDetail a ")
				.append(" Left Join MaterialStorer b on a.CompanyID = b.CompanyID "
						+ "And a.BillNo = b.BillNo And a.StorerID = b.StorerID")
				.append(" WHERE a.CompanyID = ? AND a.BillNo = ? And a.PersonnelID = ? ")
				.append(" group by a.CompanyID, a.BillNo, a.PersonnelID, a.StorerID, a.StorerCode, a.ParentStorerCode, IsFin, a.Flag");

		String[] params = { companyId, billNo, personnelId };

		return this.getTableBySql(stringBuilder.toString(), params);
	}

	/** 插入新储位 */
	public boolean insertStorer(String companyId, String billNo,
			String sourceBillNo, String personnelId, M3Storer m3Storer) {
		SQLiteDatabase db = this.getWritableDatabase();

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append(" Insert Into CheckBillDetail (CompanyID, BillNo, SourceBillNo, PersonnelID, StorerID, StorerCode, ParentStorerCode, Flag) Values")
				.append(" (?,?,?,?,?,?,'',0) ");

		String[] params = { companyId, billNo, sourceBillNo, personnelId,
				m3Storer.StorerID, m3Storer.StorerCode };

		db.beginTransaction();

		try {
			db.execSQL(stringBuilder.toString(), params);
			db.setTransactionSuccessful();

		} catch (Exception ex) {
			System.out.println("插入储位失败:" + ex.toString());
			// Returning here still runs finally, which ends the transaction without committing it
			// and closes the database.
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}

		return true;
	}

	/**
	 * 更新储位状态
	 * 
	 * @param companyId
	 *            法人公司
	 * @param billNo
	 *            盘点批次号
	 * @param storerId
	 *            储位Id
	 * @param status
	 *            状态
	 * @param value
	 *            写入的新值
	 * */
	public boolean updateStorerStatu(String companyId, String billNo,
			String storerId, String status, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		StringBuilder stringBuilder = new StringBuilder();

		String[] params;

		// Status "2" writes value into IsFin; any other status writes it into Flag. For example,
		// status "1" with value "1" sets Flag = 1.
		if("2".equals(status)) {
			System.out.println("CheckBillDetailDao.updateStorerStatu更新储位状态为已盘");
			// 已盘
			params = new String[] { value, companyId, billNo, storerId };
			stringBuilder
					.append(" UPDATE CheckBillDetail SET  IsFin = ? WHERE CompanyID = ? AND BillNo = ? AND StorerID = ?");
		} else {
			params = new String[] { value, companyId, billNo, storerId };
			stringBuilder.append(" UPDATE CheckBillDetail SET Flag = ? ");
			stringBuilder.append(" WHERE CompanyID = ? AND BillNo = ? AND StorerID = ? ");
		}

		db.beginTransaction();

		try {
			db.execSQL(stringBuilder.toString(), params);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			System.out.println("更新储位状态失败:" + ex.toString());
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}

		return true;
	}

	/** 更新上传状态 */
	public void updateUploadStatu(String companyId, String billNo,
			String storerId) {
		SQLiteDatabase db = this.getWritableDatabase();

		StringBuilder stringBuilder = new StringBuilder();

		String[] params = { companyId, billNo, storerId };
		// Flag 2 marks the storer as uploaded; insertIntoDetail's later Flag = 1 update skips rows
		// in this state.
		stringBuilder
				.append(" Update CheckBillDetail Set Flag = 2 ")
				.append("Where CompanyID = ? And BillNo= ? And StorerID = ?");

		db.beginTransaction();

		try {
			db.execSQL(stringBuilder.toString(), params);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			// Errors are only printed; the method returns nothing, so the caller cannot tell
			// whether the update happened.
			System.out.println("更新储位状态失败:" + ex.toString());
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/** 插入新储位明细 */
	public boolean insertIntoDetail(String companyId, String billNo,
			String personnelId, DataTable storerList) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try {
			// All of this person's rows for the bill are removed first, so storerList replaces
			// them; because this runs in the same transaction, a failed insert restores the old
			// rows.
			db.delete(tableName,
					" CompanyID = ? AND BillNo = ? AND PersonnelID = ?",
					new String[] { companyId, billNo, personnelId });
			for (DataRow row : storerList.rows) {
				// SourceBillNo is always stored empty here, and Flag is copied from the incoming
				// row.
				String sql = " Insert Into CheckBillDetail (CompanyID,BillNo,SourceBillNo,PersonnelID,StorerID,StorerCode,ParentStorerCode,Flag) Values (?,?,?,?,?,?,?,?)";
				String[] paramArray = new String[] { companyId, billNo, "",
						personnelId, row.get("StorerID"),
						row.get("StorerCode"), row.get("ParentStorerCode"),
						row.get("Flag") };
				db.execSQL(sql, paramArray);
			}

			// Runs after the inserts so it overrides the Flag just copied from storerList. It
			// matches every CheckBillDetail row of this company and BillNo, whatever the person,
			// that is not yet uploaded and whose storer has MaterialStorer rows for the bill.
			db.execSQL(
					" UPDATE CheckBillDetail SET Flag = 1 WHERE CompanyID = ? AND BillNo = ? "
							+ " AND (Flag IS NULL OR Flag <> 2) "
							+ " AND StorerID IN (SELECT StorerID FROM MaterialStorer WHERE CompanyID = ? AND BillNo = ?) ",
					new String[] { companyId, billNo, companyId, billNo });

			db.setTransactionSuccessful();

		} catch (Exception ex) {
			System.out.println("更新储位状态失败:" + ex.toString());
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}

		return true;
	}

	/** 保存从服务器获取到的表 */
	public boolean saveFromTable(DataTable dt) {
		System.out.println("CheckBillDetail.saveFromTable:begin!");
		if (DataTable.isNull(dt)) {
			System.out.println("CheckBillDetail.saveFromTable:NoData!");
			return true;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (DataRow row : dt.rows) {
				CheckBillDetail bill = new CheckBillDetail(row);
				// replace inserts the row, or overwrites an existing row that conflicts on a
				// unique key; a return of -1 aborts the save, and the whole transaction rolls
				// back.
				long c = db.replace(tableName, null, iniContentValues(bill));
				if (-1 == c) {
					System.out
							.println("CheckBillDetail.saveFromTable:插入数据失败!");
					return false;
				}
			}
			System.out.println("CheckBillDetail.saveFromTable:Success!");
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			System.out.println("CheckBillDetail.saveFromTable:" + e.getMessage());
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
