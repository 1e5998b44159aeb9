/*
 * Records one box for a source bill: its ID and barcode, item count, sorter and whether it has
 * shipped, with a timestamp. Fields are public and also have bean-style accessors.
 */
package com.hk.alsalia.pojo;

public class WaveBoxDetailBean {

	/**
	 * The box and sorter text fields start empty and Qty starts at 0, but SourceBillNo and
	 * SourceBillTypeID start null.
	 */
	public Integer id;

	// 时间
	public Long time = 0L;

	// 单据号
	public String SourceBillNo;

	// 单据类型
	public String SourceBillTypeID;

	// 箱子ID
	public String BoxID = "";

	// 箱子条码
	public String BoxCode = "";

	// 箱子商品总数量
	public int Qty = 0;

	// 分拣人
	public String TransPers = "";

	// 箱子是否出货
	public boolean isOut = false;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getSourceBillNo() {
		return SourceBillNo;
	}

	public void setSourceBillNo(String sourceBillNo) {
		SourceBillNo = sourceBillNo;
	}

	public String getSourceBillTypeID() {
		return SourceBillTypeID;
	}

	public void setSourceBillTypeID(String sourceBillTypeID) {
		SourceBillTypeID = sourceBillTypeID;
	}

	public String getBoxID() {
		return BoxID;
	}

	public void setBoxID(String boxID) {
		BoxID = boxID;
	}

	public String getBoxCode() {
		return BoxCode;
	}

	public void setBoxCode(String boxCode) {
		BoxCode = boxCode;
	}

	public int getQty() {
		return Qty;
	}

	public void setQty(int qty) {
		Qty = qty;
	}

	public String getTransPers() {
		return TransPers;
	}

	public void setTransPers(String transPers) {
		TransPers = transPers;
	}

	/**
	 * Follows the boolean bean convention, so the isOut field is read through isOut() and written
	 * through setOut().
	 */
	public boolean isOut() {
		return isOut;
	}

	public void setOut(boolean isOut) {
		this.isOut = isOut;
	}

}
