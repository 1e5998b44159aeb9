package com.hk.alsalia.pojo;

/**
 * 员工
 */
public class Personnel extends  POJO{

	/**
	 * Hides POJO.AllowUsed. Code holding a Personnel through a POJO reference reads and writes the
	 * inherited field, not this one.
	 */
	public boolean AllowUsed;// 是否使用

	public String PersonnelID;// 员工ID

	public String PersonnelCode;// 编码

	public String PersonnelName;// 名称

	public String PersonnelTypeID;// 店员类型ID

	public String PersonnelDuty;// 岗位信息

	public String DepartMentID;// 部门ID

	public String CheckDate;// 最后一次更改日期

	public String Mobilephone;// 电话手机

	public String Telphone;// 电话固定

	public String Remark;// 备注

	public int Sex;// 性别

	public String BirthDate;// 出生日期

	public String Email;// 电子邮件

	public String CardNo;// 身份证号码

	public String ShopID;// 床口ID

	public String StockID;// 仓库ID

	public int SyncState;// 同步状态

	public boolean IsStocker;// 是否为备货员

	public boolean IsPicker;// 是否为配货员

	public boolean IsRecipients;// 是否为收货员

	public boolean IsBuyer;// 是否为采购员

	public boolean IsAssistant;// 是否为店助（员工）

	public boolean IsPerformance;// 是否为考核（员工）

	public boolean IsSDCashier;// 是否为出货款POS工号

	public boolean IsEMCashier;// 是否为存取现POS工号

	public boolean IsEMPerson;// 是否为存取现工号

	public boolean IsCustSrvPerson;// 是否为CRM工号

	public boolean IsSurveyor;// 是否为经数员

	public boolean IsEmployee;// 是否为员工

	/**
	 * The three POSLimit fields default to zero, and no limit rule is applied in this class.
	 */
	public double POSLimitNums;// 存取现限制额度

	public int POSLimitType;// 存取现限制方式

	public int POSLimitTimeRange;// 存取现额度时间范围

	public String SportCityID;// SportCityId

	public String PassWord;// 密码

	public int LockState;// 锁定状态

	public boolean CheckState;// 审核状态

	public String Checker;// 审核人

	public String ModifyDTM;// 系统修改日期

}
