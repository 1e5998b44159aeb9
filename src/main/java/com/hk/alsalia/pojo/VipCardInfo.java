package com.hk.alsalia.pojo;

/**
 * 本地表 VipCardInfo
 */
@SuppressWarnings("serial")
public class VipCardInfo extends  POJO{

	/**
	 * AllowUsed and CompanyID hide the POJO fields of the same names; a POJO-typed reference reads
	 * those instead.
	 */
	public boolean AllowUsed; // 是否使用

	public String CompanyID; // 公司ID

	public String CardID; // 卡ID

	public String CardCode; // 卡号

	public String CardTypeID; // 类型ID

	public String CardTypeName; // 类型名称

	public double Discount; // 折扣率

	public double RemainAmount; // 剩余金额

	public double RemainIntegral; // 剩余积分

	public double IntegralRate; // 积分比1:?

	public double IsShopReceive; // 清算经销商ID

	public String ValidDate; // 有效期

	public String CustomerID; // 客户ID

	public String CustomerName; // 客户名称

	public String Password; // 密码

	public String OldCardID; // 旧卡ID

	public boolean isPW=false;//是否需要输入密码
}
