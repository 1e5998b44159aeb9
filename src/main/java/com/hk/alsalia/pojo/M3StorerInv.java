/*
 * Storer code with its quantity, read from a DataRow. createList maps each row of a DataTable in
 * order and gives an empty list for an empty table.
 */
package com.hk.alsalia.pojo;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;

import java.util.ArrayList;

/**
 * 定位
 */
public class M3StorerInv {

	public String StorerCode;
	public int StorerQty;

	public M3StorerInv(DataRow t) {
		StorerCode = t.get("StorerCode");
		StorerQty = t.getValueInt("StorerQty");
	}

	public static ArrayList<M3StorerInv> createList(DataTable t) {
		ArrayList<M3StorerInv> out = new ArrayList<M3StorerInv>();
		for (DataRow row : t.rows) {
			M3StorerInv b = new M3StorerInv(row);
			out.add(b);
		}
		return out;
	}

}
