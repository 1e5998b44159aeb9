package com.hk.calnovan.hktable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Column names of a DataTable, in order. Name lookup ignores case, so BarCode, Barcode and
 * barcode find the same column.
 */
public class DataColumn extends ArrayList<String>{

	private static final long serialVersionUID = 4105542738465013267L;
	// 列默认值，key为小写列名
	private HashMap<String,String> defaultValues = new HashMap<String,String>();

	public DataColumn(){
	}

	public DataColumn(String []names){
		if(names == null)
			return;
		for(String name:names){
			add(name);
		}
	}

	/**
	 * Copies names and default values.
	 */
	public DataColumn(DataColumn columns){
		if(columns == null)
			return;
		addAll(columns);
		defaultValues.putAll(columns.defaultValues);
	}

	/**
	 * Index of the first column whose name equals column, ignoring case; -1 if there is none.
	 */
	public int getIndex(String column){
		if(column == null)
			return -1;
		for(int i = 0;i<size();i++){
			if(column.equalsIgnoreCase(get(i))){
				return i;
			}
		}
		return -1;
	}

	public boolean hasColumn(String column){
		return getIndex(column) >= 0;
	}

	/**
	 * Value a new row gets in this column; "" when none was set.
	 */
	public String getDefaultValue(String column){
		if(column == null)
			return "";
		String value = defaultValues.get(column.toLowerCase());
		return value == null ? "" : value;
	}

	public void setDefaultValue(String column,String value){
		if(column == null)
			return;
		defaultValues.put(column.toLowerCase(), value);
	}
}
