/*
 * Holds an operator's name, code and ERP ID, with the text fields starting empty rather than null.
 */
package com.hk.alsalia.pojo;

/**
 * 操作人
 */
@SuppressWarnings("serial")
public class Operator {
	
	public Integer id;
	
	public String name="";//名称
	
	public String code="";//编码
	
	public String erpID="";//erpID
	
	public Operator(){
		
	}

	public Operator(String name, String code) {
		super();
		this.name = name;
		this.code = code;

	}

	
	
}
