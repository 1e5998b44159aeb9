package com.hk.alsalia.pojo;

/**
 * 店铺
 */
@SuppressWarnings("serial")
public class Shop  extends  POJO{

	/**
	 * Hides POJO.AllowUsed; a POJO-typed reference sees the inherited field instead.
	 */
	public boolean AllowUsed;// 是否使用

	public String ShopID;// 主键

	public String ShopCode;// 编码

	public String ShopName;// 名称

	public String ShopTypeName;// 店铺类型

	public String OperationAreaID;// 运营区域

	public String StockID;// 仓库

	public String StockName;// 仓库名称

	public String OperationAreaName;// 运营区域名

	public String Address;// 地址

	public String Email;// email

	public String Discount;// 折扣
}
