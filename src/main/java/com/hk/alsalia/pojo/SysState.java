/*
 * Holds one status entry with its type, fix flag, ID and three name fields.
 */
package com.hk.alsalia.pojo;

/**
 * 状态表
 */
@SuppressWarnings("serial")
public class SysState {

	public Integer id;
	
	public Long time=0L;//保留时间
	
    public String StateFixFlag;//ERP中StateFixFlag
	
	public String StateId;//ERPID
	
	public String StateType;//状态类型
	
	public String CNStateName;//状态名称
	
	public String ENStateName;//状态名称
	
	public String TWStateName;//状态名称
	
	public SysState(){
		
	}
	
	/**
	 * Fills only CNStateName, so ENStateName and TWStateName stay null.
	 */
	public SysState(String stateFixFlag,String StateId,  String stateName){
		this.StateFixFlag= stateFixFlag;
		this.StateId= StateId;
		this.CNStateName = stateName;
	}
}
