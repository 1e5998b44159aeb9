package com.hk.alsalia.pojo;

/**
 * 销售单据明细信息
 */
@SuppressWarnings("serial")
public class PosSaleDetail extends POJO {

	public String SourceBillNo;// 源单据号(销售出库单号)

	public String SourceBillSequence;// 源单据行号(销售出库单行号)

	public String Barcode;// 条形码

	public String MaterialID;// 货品

	public String MaterialIDName;// 货品名称

	public String MaterialIDCode;// 货号

	public int qty = 0;// 数量

	public double Price = 0;// 单价

	/**
	 * Stored as given; this class does not compute Amount from qty and Price.
	 */
	public double Amount = 0;// 金额

	public String BillNo;// 单号

	public String Sequence;// POS主键
}
