/*
 * Base SQLiteOpenHelper for the database file hk.db. It hands creation to DBCreate, and on upgrade
 * it adds columns that are missing and rebuilds vwScanMat. Each subclass names one table through
 * setTableName, and the delete and clear helpers act on that table. Each data method opens the
 * database with getWritableDatabase or getReadableDatabase and closes it after its work. Errors in
 * execSQLBatch, delete() and getTableBySql are shown in a dialog through showError instead of
 * being thrown.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.HKDialog1;

import java.util.ArrayList;

/**
 * 数据库类
 * 
 */
public abstract class DBHelper2 extends SQLiteOpenHelper {

	static String name = "hk.db";

	static SQLiteDatabase.CursorFactory cursorFactory = null;

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; a larger value here
	 * makes it call onUpgrade.
	 */
	static int version = 134;

	/**
	 * Table targeted by the delete and clearTable helpers. It is fixed once in the constructor.
	 */
	String tableName = "";

	ContentValues contentValues;

	Context context;

	public DBHelper2(Context context) {
		super(context, name, cursorFactory, version);
		
		this.context = context;

		tableName = setTableName();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DBCreate.CreateDatabase(db);
	}

	/**
	 * Ignores oldVersion and newVersion. Each step checks first and only adds what is missing, so
	 * running it again from any version changes nothing more.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if(!isExistsColumn(db,"EwsSingleSowing" , "tagList")) {
			db.execSQL(" ALTER TABLE EwsSingleSowing ADD COLUMN tagList TEXT COLLATE NOCASE ");
		}
		if(!isExistsColumn(db,"MaterialStorer" , "tagList")) {
			db.execSQL(" ALTER TABLE MaterialStorer ADD COLUMN tagList TEXT COLLATE NOCASE ");
		}

		if(!isExistsColumn(db,"MaterialStorer" , "MaterialID")) {
			db.execSQL(" ALTER TABLE MaterialStorer ADD COLUMN MaterialID TEXT COLLATE NOCASE ");
		}

		if(!isExistsColumn(db,"MaterialStorer" , "SizeID")) {
			db.execSQL(" ALTER TABLE MaterialStorer ADD COLUMN SizeID TEXT COLLATE NOCASE ");
		}

		if(!isExistsColumn(db,"MaterialStorer" , "CardID")) {
			db.execSQL(" ALTER TABLE MaterialStorer ADD COLUMN CardID TEXT COLLATE NOCASE ");
		}
		if(!isExistsColumn(db,"MaterialStorer" , "YearNo")) {
			db.execSQL(" ALTER TABLE MaterialStorer ADD COLUMN YearNo TEXT COLLATE NOCASE ");
		}

		if(!isExistsColumn(db,"CheckBillDetail" , "IsFin")) {
			db.execSQL(" ALTER TABLE CheckBillDetail ADD COLUMN IsFin Integer ");
		}

		if(!isExistsColumn(db,"CheckBillMaster" , "SourceBillTypeID")) {
			db.execSQL(" ALTER TABLE CheckBillMaster ADD COLUMN SourceBillTypeID TEXT COLLATE NOCASE ");
		}

		//材料数据表
		if(!isExistsColumn(db,"MatInfo" , "YearNo")) {
			db.execSQL(" ALTER TABLE MatInfo ADD COLUMN YearNo TEXT COLLATE NOCASE ");
		}

		if(!isExistsColumn(db,"MaterialSize" , "YearNo")) {
			db.execSQL(" ALTER TABLE MaterialSize ADD COLUMN YearNo TEXT COLLATE NOCASE ");
		}



		// sqlite_master also lists views, so isExistsColumn can check the view's stored SELECT
		// text. If that text lacks YearNo, the view is dropped and rebuilt with the YearNo column.
		if(!isExistsColumn(db,"vwScanMat" , "YearNo")) {
			db.execSQL(" DROP VIEW vwScanMat");
			DBCreate.repace_ViewScanMat(db);
		}

	}

	/**
	 * Defers to SQLiteOpenHelper's default, which throws when the stored version is higher than
	 * this one.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
	}


	/**
	 * 判断表是否存在
	 * @param database
	 * @param tableName 表名
	 * @return true 存在 false不存在
	 */
	private boolean isExistsTable(SQLiteDatabase database ,String tableName) {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(
					"SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ? ",
					new String[] { tableName });
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			// Any query error is printed, and the method then returns false.
			System.out.println(e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * 判断视图是否存在
	 * @param database
	 * @param viewName 视图名
	 * @return true 存在 false不存在
	 */
	private boolean isExistsView(SQLiteDatabase database ,String viewName) {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(
					"SELECT count(*) FROM sqlite_master WHERE type = 'view' AND name = ? ",
					new String[] { viewName });
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}


	/**
	 * 判断表中字段是否存在
	 * @param database
	 * @param TableName  表名
	 * @param ColumnName 字段名
	 * @return  true 存在 false不存在
	 */
	private boolean isExistsColumn(SQLiteDatabase database, String TableName,
								   String ColumnName) {
		// Matches a row of any type named TableName whose stored SQL contains the column name as a
		// substring. SQLite LIKE ignores ASCII case, so "yearno" would also match. Example: the
		// view text "b.YearNo" satisfies the pattern %YearNo%.
		Cursor cursor = null;
		try {
			cursor = database
					.rawQuery(
							"select * from sqlite_master where name = ? and sql like ?",
							new String[] { TableName, "%" + ColumnName + "%" });
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/*
	 * 打开数据库时调用
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onOpen(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}


	/**
	 * Opens and closes the database around one statement, with no transaction of its own.
	 */
	public void execSQL(String sql) {
		System.out.println("==execSQL==" + sql);
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * 批量保存
	 * @param sqlList  sql集合（可以是insert update sql语句）
	 */
	public void execSQLBatch(ArrayList<String> sqlList) {

		// All statements run in one transaction, so a failing statement rolls back the ones before
		// it in the list.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (String sqlStr : sqlList){
				db.execSQL(sqlStr);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The failure is printed and shown, so the user can tell a rolled-back batch from a
			// saved one.
			e.printStackTrace();
			showError("execSQLBatch:" + e.getMessage());
		} finally {
			db.endTransaction();
			// Closes only after endTransaction, so the commit or rollback completes first.
			db.close();
		}
	}


	@Override
	public void finalize() {
		close();
	}

	/**
	 * Only works for tables that have an id column. Returns the number of rows removed, which is 0
	 * when the id is absent.
	 */
	public int delete(int id) {
        SQLiteDatabase db = getWritableDatabase();
        int i = db.delete(tableName, "id=?", new String[]{""+id});
		db.close();
		return i;
	}

	public int delete(String whereClause,String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		int i = db.delete(tableName, whereClause, whereArgs);
		db.close();
		return i;
	}

	/**
	 * Removes all rows like delete(), but returns no count and does not catch errors.
	 */
	public void clearTable() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from "+tableName);
		db.close();
	}

	/**
	 * Returns the number of rows removed, or -1 when the delete threw and the error dialog was
	 * shown.
	 */
	public int delete() {
		SQLiteDatabase db = getWritableDatabase();
		int i = -1;
		try {
			i = db.delete(tableName, null, null);
		} catch (Exception e) {
			showError("delete:" + tableName + ": " + e.getMessage());
		} finally {
			db.close();
		}
		return i;
	}


	/**
	 * @param sql
	 *            执行的SQL语句
	 * @param whereArgs
	 *            sql参数
	 */
	public DataTable getTableBySql(String sql, String[] whereArgs) {

		SQLiteDatabase db = getReadableDatabase();
		DataTable dt;
		Cursor cur = null;
		try {

			cur = db.rawQuery(sql, whereArgs);

			dt = new DataTable();
			dt.setColumns(cur.getColumnNames());

			ArrayList<String> temp = new ArrayList<String>();

			// On an empty result moveToFirst finds no row and isAfterLast is true, so the table
			// keeps its columns but has no rows.
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				temp.clear();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					temp.add(cur.getString(i));
				}
				dt.addRow(new DataRow(dt, temp));
				cur.moveToNext();
			}

		} catch (Exception e) {
			showError("(getTableBySql):" + e.getMessage());
			return null;
		} finally {
            if(cur != null){
                cur.close();
            }
			db.close();
		}

		return dt;
	}

	/**
	 * Needs the context saved by the constructor to load the title string and build the dialog.
	 */
	protected void showError(String msg) {
		HKDialog1 dlg = new HKDialog1(context,
				context.getString(R.string.db_dataBaseError), msg);
		dlg.show();
	}

	/**
	 * Called from the constructor; its return value becomes tableName.
	 */
	abstract String setTableName();

}
