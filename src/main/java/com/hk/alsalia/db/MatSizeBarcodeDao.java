/*
 * Stores and reads material-size barcode records in the MaterialSize table. setBaseItem maps rows
 * to MaterialSize objects, and writes go through the shared contentValues field filled by
 * iniContentValues. save chooses insert or update from the model's id and stamps a time when none
 * is set. Reads open a readable database, walk the cursor, and close both cursor and database
 * before returning.
 */
package com.hk.alsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hk.alsalia.pojo.MaterialSize;

import java.util.ArrayList;
import java.util.Date;

public class MatSizeBarcodeDao extends DBHelper2 {

	public MatSizeBarcodeDao(Context context) {
		super(context);
	}

	@Override
	String setTableName() {
		return getTableName();
	}
	public static String getTableName(){
		return "MaterialSize";
	}
	/**
	 * The model's MaterialShortName goes into the column named MaterialName, and setBaseItem maps
	 * it back the same way, so the two must change together.
	 */
	public void iniContentValues(MaterialSize model) {
		this.contentValues = new ContentValues();
		contentValues.put("id", model.id);
		contentValues.put("MaterialID", model.MaterialID);
		contentValues.put("MaterialCode", model.MaterialCode);
		contentValues.put("MaterialName", model.MaterialShortName);
		contentValues.put("CardID", model.CardID);
		contentValues.put("CardName", model.CardName);
		contentValues.put("YearNo", model.YearNo);
		contentValues.put("SizeID", model.SizeID);
		contentValues.put("SizeName", model.SizeName);
		contentValues.put("MatBarcode", model.MatBarcode);
		contentValues.put("Barcode", model.Barcode);
		contentValues.put("time", model.time);
	}

	public MaterialSize setBaseItem(Cursor c) {
		MaterialSize model = new MaterialSize();
		model.id = c.getInt(c.getColumnIndex("id"));
		model.MaterialID = c.getString(c.getColumnIndex("MaterialID"));
		model.MaterialCode = c.getString(c.getColumnIndex("MaterialCode"));
		model.MaterialShortName = c.getString(c.getColumnIndex("MaterialName"));
		model.CardID = c.getString(c.getColumnIndex("CardID"));
		model.CardName = c.getString(c.getColumnIndex("CardName"));
		model.YearNo = c.getString(c.getColumnIndex("YearNo"));
		model.SizeID = c.getString(c.getColumnIndex("SizeID"));
		model.SizeName = c.getString(c.getColumnIndex("SizeName"));
		model.MatBarcode = c.getString(c.getColumnIndex("MatBarcode"));
		model.Barcode = c.getString(c.getColumnIndex("Barcode"));
		model.time = c.getLong(c.getColumnIndex("time"));

		return model;
	}

	public ArrayList<MaterialSize> getListByBarcode(String barcode) {
		String strSql = "Select * from " + tableName
				+ " where Barcode = ? ";
		return getListAsSQL(strSql, new String[] { barcode });
	}
	/**
	 * Queries the BarCode table rather than MaterialSize and keeps only the first column of each
	 * row, as a String.
	 */
	public ArrayList<String> getBarCodeList(String barcode) {
		String strSql = "Select * from BarCode"
				+ " where Barcode = ? ";
		return getListAsSql(strSql, new String[] { barcode });
	}
	/**
	 * Differs from getListAsSQL only in letter case and in its result: it returns column 0 of each
	 * row, so the SELECT must put the wanted column first.
	 */
	public ArrayList<String> getListAsSql(String sql, String[] selectArgs) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, selectArgs);
		ArrayList<String> list = new ArrayList<String>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			list.add(c.getString(0));
			c.moveToNext();
		}
		c.close();
		db.close();
		return list;
	}

	public ArrayList<MaterialSize> getListAsSQL(String sql, String[] selectArgs) {
		System.out.println("==getListAsSQL==" + sql);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, selectArgs);
		ArrayList<MaterialSize> list = new ArrayList<MaterialSize>();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			list.add(setBaseItem(c));
			c.moveToNext();
		}
		c.close();
		db.close();
		return list;
	}

	public MaterialSize getById(int id) {
		String strSql = "select * from " + tableName + " where id=" + id;
		return getOneAsSQL(strSql);
	}

	/**
	 * Returns the first row only, or null when the query matches nothing.
	 */
	public MaterialSize getOneAsSQL(String sql) {
		System.out.println("==getOneAsSQL==" + sql);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(sql, new String[] {});
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				return setBaseItem(c);
			}
		} finally {
			c.close();
			db.close();
		}
		return null;
	}

	/**
	 * A null or 0 time becomes the current time in milliseconds. An id that is null or below 1
	 * inserts and returns the new id or -1. Otherwise the row is updated by id and the count of
	 * changed rows is returned, for example 1, or 0 if that id no longer exists.
	 */
	public long save(MaterialSize model) {
		if (model.time == null || 0 == model.time)
			model.time = new Date().getTime();
		long id = 0;
		if (model.id == null || 1 > model.id) {
			id = insert(model);
		} else {
			id = update(model);
		}
		return id;
	}

	public long insert(MaterialSize model) {
		long newId = -1;
		final SQLiteDatabase db = getWritableDatabase();
		iniContentValues(model);
		newId = db.insert(tableName, null, contentValues);
		// Storing the generated id makes the next save of this object take the update branch.
		if (-1 != newId)
			model.id = (int) newId;
		db.close();
		return newId;
	}

	public int update(MaterialSize model) {
		SQLiteDatabase db = getWritableDatabase();
		iniContentValues(model);
		final String where = "id=?";
		int count = db.update(tableName, contentValues, where,
				new String[] { model.id + "" });
		db.close();
		return count;
	}
}
