package com.hk.alsalia.pojo;

/**
 * 销售单据主信息
 */
@SuppressWarnings("serial")
public class PosSaleMaster  extends POJO{

	/**
	 * The detail, receipt, THQ and value-card classes each carry a BillNo field of the same name.
	 * Dates and times here are plain strings with no format checked.
	 */
	public String BillNo;// 单号

	public String BillTypeID;// 单据类型

	public String BillDate;// 单据日期

	public String BillTime;// 单据时间

	public String ShopID;// 床口

	public String UserID;// User

	public String CashierID;// 收银员

	public String AssistantID;// 导购员

	public String VIPID;// 会员

	public String VIPCardCode;// 会员卡号

	public double VIPIntegral;// Vip卡积分

	public double VIPCardRemainIntegral;// 页面保存VIPCardRemainIntegral属性，无实际意义。

	public double ChangeAmount;// 找零

	public int PrintDegree;// 打印次数

	public String ModifyDTM;// 修改日期

	public int RoundDigitNum;// 舍入位数

	public String RoundStyle;// 舍入方式

	public String SmallTicketNo;// 小票号

	public String Remark;// 备注

	public String VIPName;// 页面保存VIP会员姓名,无实际意义。

	public String SourceBillNo;// 源单据

	public int Qty;// 数量

	public double PayAmount;// 支付金额

}
