/*
 * Generic value, name and code holder. The two-argument constructor leaves Code null.
 */
package com.hk.alsalia.pojo;

/**
 * 自定义的对象
 */

@SuppressWarnings("serial")
public class ValueName {
	
	public Integer  id;
	
	public String Value;
	
	public String Name;
	
	public String Code;
	
	public ValueName(){
	}

	public ValueName(String value, String name){
		this.Value = value;
		this.Name = name;
	}
}
