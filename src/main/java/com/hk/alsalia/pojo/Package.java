/*
 * Holds one package-detail line that links a package and its barcode to an item barcode, with rule
 * quantity, remark and modify time, all as text. It is read from a Cursor or a DataRow in colums
 * order and written back as a string list in that same order. It can also be turned into
 * ContentValues keyed by field name.
 */
package com.hk.alsalia.pojo;

import android.content.ContentValues;
import android.database.Cursor;

import com.hk.calnovan.hktable.DataRow;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 货包明细
 */
@SuppressWarnings("serial")
public class Package extends BaseTableBean {

	/**
	 * Built per instance from the runtime class. It includes this array and colums, which
	 * iniContentValues skips because they are not scalar types.
	 */
	Field[] fields = getClass().getDeclaredFields();

	public String CompanyID; // 公司ID
	public String PackageID; // 货包ID
	public String PackageBarCode; // 货包条码
	public String BarCode; // 商品条码
	public String RuleNum; // 货包规则数量
	public String Remark; // 备注
	public String ModifyDTM; // 修改时间

	/**
	 * Public and static so callers can use the same column order. The constructors read by index,
	 * so the order matters.
	 */
	public static String[] colums = { "CompanyID", "PackageID", "PackageBarCode", "BarCode", "RuleNum", "Remark",
			"ModifyDTM" };

	public Package() {

	}

	public Package(Cursor c) {
		this.CompanyID = getStr(c, colums[0]);
		this.PackageID = getStr(c, colums[1]);
		this.PackageBarCode = getStr(c, colums[2]);

		this.BarCode = getStr(c, colums[3]);
		this.RuleNum = getStr(c, colums[4]);
		this.Remark = getStr(c, colums[5]);
		this.ModifyDTM = getStr(c, colums[6]);

	}

	public Package(DataRow dr) {
		this.CompanyID = getStr(dr, colums[0]);
		this.PackageID = getStr(dr, colums[1]);
		this.PackageBarCode = getStr(dr, colums[2]);

		this.BarCode = getStr(dr, colums[3]);
		this.RuleNum = getStr(dr, colums[4]);
		this.Remark = getStr(dr, colums[5]);
		this.ModifyDTM = getStr(dr, colums[6]);

	}

	/**
	 * Every data field here is a String, so each goes in under its own name, with null written as
	 * an empty string. The Integer and Long branches would write 0 for null.
	 */
	public ContentValues iniContentValues() {
		ContentValues cv = new ContentValues();
		Integer iValue = 0;
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			field.setAccessible(true);
			try {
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

	public ArrayList<String> iniDataRow() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(this.CompanyID);
		list.add(this.PackageID);
		list.add(this.PackageBarCode);

		list.add(this.BarCode);
		list.add(this.RuleNum);
		list.add(this.Remark);
		list.add(this.ModifyDTM);
		return list;
	}

}
