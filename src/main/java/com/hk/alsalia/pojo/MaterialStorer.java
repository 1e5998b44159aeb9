/*
 * Carries one storage-location stock row and moves it between three forms. A Cursor or a DataRow
 * is read into the fields, the fields are written out as a string list in column order, or they
 * are written out as ContentValues. The colums array fixes the order both constructors read and
 * iniDataRow writes. iniContentValues keys by field name through reflection, so field names must
 * match the table's column names.
 */
package com.hk.alsalia.pojo;

import android.content.ContentValues;
import android.database.Cursor;

import com.hk.calnovan.hktable.DataRow;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MaterialStorer extends BaseTableBean {

	/**
	 * Filled at construction from the runtime class, so it also lists this array and colums.
	 * iniContentValues skips both because they are arrays.
	 */
	Field[] fields = getClass().getDeclaredFields();

	public String CompanyID;
	public String BillNo;
	public String SourceBillNo;
	public String StorerID;
	public String BarCode;
	public Integer Qty;
	public String tagList;

	public String MaterialID;
	public String SizeID;
	public String CardID;
	public String YearNo;

	/**
	 * Both constructors read by index from this array, so reordering it changes which column feeds
	 * which field.
	 */
	String[] colums = { "CompanyID", "BillNo", "SourceBillNo", "StorerID", "BarCode", "Qty", "tagList", "MaterialID",
			"SizeID", "CardID", "YearNo" };

	public MaterialStorer(Cursor c) {
		this.CompanyID = getStr(c, colums[0]);
		this.BillNo = getStr(c, colums[1]);
		this.SourceBillNo = getStr(c, colums[2]);
		this.StorerID = getStr(c, colums[3]);
		this.BarCode = getStr(c, colums[4]);
		this.Qty = getInt(c, colums[5]);
		this.tagList = getStr(c, colums[6]);

		this.MaterialID = getStr(c, colums[7]);
		this.SizeID = getStr(c, colums[8]);
		this.CardID = getStr(c, colums[9]);
		this.YearNo = getStr(c, colums[10]);

	}

	public MaterialStorer(DataRow dr) {
		this.CompanyID = getStr(dr, colums[0]);
		this.BillNo = getStr(dr, colums[1]);
		this.SourceBillNo = getStr(dr, colums[2]);
		this.StorerID = getStr(dr, colums[3]);
		this.BarCode = getStr(dr, colums[4]);
		this.Qty = getInt(dr, colums[5]);
		this.tagList = getStr(dr, colums[6]);

		this.MaterialID = getStr(dr, colums[7]);
		this.SizeID = getStr(dr, colums[8]);
		this.CardID = getStr(dr, colums[9]);
		this.YearNo = getStr(dr, colums[10]);
	}

	public ArrayList<String> iniDataRow() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(this.CompanyID);
		list.add(this.BillNo);
		list.add(this.SourceBillNo);
		list.add(this.StorerID);
		list.add(this.BarCode);
		// Qty is turned into text by concatenation, e.g. 5 becomes "5".
		list.add("" + this.Qty);
		list.add(this.tagList);

		list.add(this.MaterialID);
		list.add(this.SizeID);
		list.add(this.CardID);
		list.add(this.YearNo);
		return list;
	}

	/**
	 * Visits every declared field. Integer and Long values go in as numbers, with null written as
	 * 0. String values go in as text, with null written as an empty string. Any other type is left
	 * out. Each value is keyed by its field name, so the order getDeclaredFields returns does not
	 * matter.
	 */
	public ContentValues iniContentValues() {
		ContentValues cv = new ContentValues();
		Integer iValue = 0;
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			field.setAccessible(true);
			try {
				// 输出变量类型、变量名、值
				System.out.println(
						"Name:" + field.getName() + " Type:" + field.getType() + " Value:" + field.get(this));
				if (field.getType().equals(Integer.class)) {
					if (field.get(this) == null) {
						cv.put(field.getName(), iValue);
					} else {
						cv.put(field.getName(), (Integer) field.get(this));
					}
				}
				if (field.getType().equals(Long.class)) {
					if (field.get(this) == null) {
						cv.put(field.getName(), iValue);
					} else {
						cv.put(field.getName(), (Long) field.get(this));
					}
				}
				if (field.getType().equals(String.class)) {
					if (field.get(this) == null) {
						cv.put(field.getName(), "");
					} else {
						cv.put(field.getName(), (String) field.get(this));
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return cv;
	}

}
