/*
 * Holds one row of a DataTable as a list of string cells whose positions match the table's
 * columns. Named access looks up the position through the table's DataColumn. The constructors
 * fill cells from JSON, another row, an array, a list, or the columns' default values. The numeric
 * getters parse the cell text and fall back to 0.
 */
package com.hk.calnovan.hktable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DataRow extends ArrayList<String>{

	private static final long serialVersionUID = 1246271586128482124L;
	private DataTable table;
    public DataRow(DataTable table,JSONArray json)  throws JSONException{
    	int len = json.length();
    	this.table = table;
    	// Cells are copied in order, so cell p lines up with column p.
    	for(int p = 0;p<len;p++){
    		add(json.getString(p));
    	}
    }
    
    public DataRow(DataTable table,DataRow dr){
    	this.table = table;
    	for(String s:dr){
    		add(s);
    	}
    }
    public DataRow(DataTable table,String []strs){
    	this.table = table;
    	for(String s:strs){
    		add(s);
    	}
    }
    public DataRow(DataTable table) {
    	// 初始化默认值
    	this.table = table;
		// One default per column name, in column order.
		for(String name: table.columns){
			add(table.columns.getDefaultValue(name));
		}	
	}
    public DataRow(DataTable table, ArrayList<String> list) {
		this.table = table;
		for(String  c : list){
			add(c);
		}
	}
    public DataRow copy(DataTable table){
    	// The copy belongs to the given table and holds the same string cells.
    	DataRow newDr = new DataRow(table, this);
    	return newDr;
    }
    public DataColumn getColumns(){
    	return table.getColumns();
    }
	public String set(String column,String str){
		// Any exception from the lookup or the positional set returns "" and leaves the row
		// unchanged; on success the replaced cell's old value is returned.
		try{
			return set(getColumnIndex(column),str);
		}catch(Exception ex){
			String value = "";
			return value;
		}
	}
	public String setValue(int column,String str){
		return set(column,str);
	}
	public String setValue(String column,String str){
		// Unlike set(String, String), lookup or index errors propagate here.
		return set(getColumnIndex(column),str);
	}	
	public String get(String column){
        try{
            // Failures give "", which the numeric getters then read as 0.
            return get(getColumnIndex(column));
        }catch(Exception ex){
            String value = "";
            return value;
        }
    }
    public int getValueInt(String cName){
        return  toInt(get(cName));
    }
    public int getInt(String cName){
        return  toInt(get(cName));
    }
    public String getValueIntStr(String cName){
        return  toInt(get(cName))+"";
    }
	private int getColumnIndex(String column) {
		return getColumns().getIndex(column);
	}
    //util
    public static int toInt(String str){
        // Floors the parsed value, so "3.9" gives 3, "-2.5" gives -3, and unparseable or null text
        // gives 0; values beyond int range clamp to its limits.
        return  (int)(Math.floor(toDouble(str)));
    }
    public static double toDouble(String str){
        double result = 0;
        try{
            result = Double.parseDouble(str);
        }catch(Exception ex){ result = 0;}
        return result;
    }
}
