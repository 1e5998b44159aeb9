package com.hk.alsalia.pojo;

/**
 * 销售单据收款信息表（主表与销售收款表关联）
 */
@SuppressWarnings("serial")
public class PosSaleReceiptDetail extends POJO {

	public String BillNo;// 单号

	public String ReceiptTypeID;// 收款类型

	public String BalanceNumber;// 对帐号

	/**
	 * Amount and DischargeIntegral default to zero, and IsCalcVIPIntegral to false.
	 */
	public double Amount;// 金额

	public boolean IsCalcVIPIntegral;// 是否计算VIP积分

	public double DischargeIntegral;// 抵扣积分

	public String Remark;// 备注

	public String Sequence;// 序号
}
