package com.hk.alsalia.pojo;

/**
 * POS单据使用代金券信息
 */
@SuppressWarnings("serial")
public class PosSaleValueCard extends POJO {

	public String BillNo;// 单号

	public String CardCode;// 代金券号

	public double Amount;// 代金券金额

	public double Integral;// 代金券积分

	public double RemainAmt;// 代金券剩余金额

	public double RemainIntegral;// 代金券剩余积分

	public int LimitNumber;// 可用次数

	public double Discount;// 折扣率 了9、8.5、8 等

	public boolean IsFCLR;// 是否代金券充值 。默认为假

	public double AvgFillValueDiscount;// 平均填充折扣

	/**
	 * All amounts default to zero and both flags to false. Nothing here enforces MinConsumAmt or
	 * LimitNumber.
	 */
	public boolean IsOneOff;// 是否是一次性消费的券

	public double MinConsumAmt;// 最低消费金额

	public String Remark;// 特殊情况下需要保存VIP卡券带入的表体备注信息
}
