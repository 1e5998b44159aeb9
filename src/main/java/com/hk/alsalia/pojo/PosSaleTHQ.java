package com.hk.alsalia.pojo;

/**
 * POS单据使用提货券信息明细表
 */
@SuppressWarnings("serial")
public class PosSaleTHQ extends POJO {

	public String BillNo;// 单号

	public String THQID;// 提货券

	public String THQNo;// 提货券编码

	public double THQAmount;// 提货券金额

	public int LimitNumber;// 可用次数

	public double Discount;// 折扣率 了9、8.5、8 等

	public double DischargeIntegral;// 抵扣积分

	/**
	 * Both flags rely on the boolean default false, since no constructor sets them.
	 */
	public boolean IsCanAddUp;// 是否可以累计使用 。默认为假

	public boolean IsTHQFCLR;// 是否提货券充值 。默认为假

}
