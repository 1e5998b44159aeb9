package com.hk.alsalia.pojo;

/**
 * 基本实体类的一些公共属性
 */
public class POJO {

	/**
	 * Base for the entity classes. A subclass that redeclares AllowUsed or CompanyID hides these
	 * fields.
	 */
	public Integer id;
	public String CompanyID;// 公司ID
	public boolean AllowUsed;// 是否使用
}
