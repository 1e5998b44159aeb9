/*
 * Describes one size, filled either by setters or from a DataRow, plus a quantity and a material
 * ID that the caller sets.
 */
package com.hk.alsalia.pojo;

import com.hk.calnovan.hktable.DataRow;

/**
 * 尺码
 */
public class SizeInfo {
	// 尺码ID
	public String SizeID;

	// 尺码编码
	public String SizeCode;

	// 尺码名称
	public String SizeName;

	// 系统更新时间
	public String ModifyDTM;

	// 该尺码的商品有几件
	public int Qty;

	// 该尺码对应的商品ID
	public String MaterialID;

	public SizeInfo() {
	}

	public String getSizeID() {
		return SizeID;
	}

	public void setSizeID(String sizeID) {
		this.SizeID = sizeID;
	}

	/**
	 * Reads only the four size columns, so Qty stays 0 and MaterialID stays null.
	 */
	public SizeInfo(DataRow dr) {
		this.SizeID = dr.get("SizeID");
		this.SizeCode = dr.get("SizeCode");
		this.SizeName = dr.get("SizeName");
		this.ModifyDTM = dr.get("ModifyDTM");
	}

	public int getQty() {
		return Qty;
	}

	public void setQty(int qty) {
		Qty = qty;
	}
}
