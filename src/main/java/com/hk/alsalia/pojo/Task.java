package com.hk.alsalia.pojo;

import java.util.Date;

/**
 * 任务
 */
@SuppressWarnings("serial")
public class Task {

	/**
	 * 操作模式只针单个操作
	 */
	public static final int Model_Single = 0;

	/**
	 * 箱拣货明细
	 */
	public static final int Model_Box = 2;
	/**
	 * 操作模式针对多个操作
	 */
	public static final int Model_Multi = 1;

	public static final int Model_M3_Re = 3010;
	public static final int Model_M3_Pick = 3020;

	public Integer id;

	/**
	 * With the no-argument constructor this stays 2 (Model_Box), not 0 or 1.
	 */
	public Integer model = 2;// 操作模式 0单个操作（有待确认），1（多个操作）

	public String label = "";// 操作标签 0单个操作（单号,储位） 多个操作，（任务类型）

	public String operator = "";// 操作人
	
	public String remarks = "";// 备注信息

	public Long time = 0L;// 记录系统时间

	public String BillNo = "";//单号	

	public String TaskType = "";//任务类型，ERP TaskBillTypeID

	public String SourceBillNo = "";//源单据号
	
	public String SourceBillTypeID = "";
	
	public Task() {

	}

	/**
	 * @param label
	 *            操作标签
	 * @param operator
	 *            操作人员
	 * @param model
	 *            操作模式
	 */
	public Task(String label, String operator, int model) {
		this.label = label;
		this.operator = operator;
		this.model = model;// 1：多拣货 0：单拣货
		// Only this constructor stamps time; the no-argument one leaves it at 0.
		time = new Date().getTime();
	}

}
