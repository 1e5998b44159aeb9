package com.hk.alsalia.pojo;

/**
 * 仓库
 */
@SuppressWarnings("serial")
public class Stock extends POJO {

	/**
	 * Hides POJO.AllowUsed; code typed as POJO sees the inherited field.
	 */
	public boolean AllowUsed;// 是否使用

	public String StockID;// 主键

	public String StockCode;// 编码

	public String StockName;// 名称

	public String StockTypeName;// 仓库类型

	public String OperationAreaID;// 运营区域

	public String OperationAreaName;// 运营区域名

	public String InitStorerFlag;// 初始化储位标记

	public String Address;// 地址

	public String Email;// 邮件

}
