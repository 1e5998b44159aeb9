/*
 * Holds a user account's ID, code, name and contact fields, on top of the shared POJO fields.
 */
package com.hk.alsalia.pojo;

/**
 * 用户
 */
@SuppressWarnings("serial")
public class User  extends  POJO{

	public User(){

	}

	public User(String code, String name){
		this.UserCode= code;
		this.UserName= name;
	}

	public User(String userID, String code, String name){
		this.UserID= userID;
		this.UserCode= code;
		this.UserName= name;
	}

	/**
	 * This field hides POJO.AllowUsed, so code that uses a POJO reference reads a separate field.
	 */
	public boolean AllowUsed; // 是否使用

	public String UserID; // ID

	public String UserCode; // 编码

	public String UserName; // 名称

	public String PersonnelID; // 人员ID

	public String Email; // 邮件

	public String tel; // 电话

	public String CompanyName; // 公司名称

	public String UserPassword; // 密码

}
