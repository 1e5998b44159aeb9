package com.hk.calnovan.hktable;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A table of string cells. The JSON form is an array whose first element holds the column names
 * and each further element one row of values in column order:
 * [["BillNo","Qty"],["B001","3"],["B002","5"]]
 */
public class DataTable {
	public DataColumn columns = new DataColumn();
	public DataRowCollection rows = new DataRowCollection();

	public DataTable(){
	}

	/**
	 * A null or empty array gives an empty table. Rows are read with getString, so every cell
	 * becomes text.
	 */
	public DataTable(JSONArray json) throws JSONException{
		if(json == null || json.length() == 0)
			return;
		JSONArray names = json.getJSONArray(0);
		for(int i = 0;i<names.length();i++){
			columns.add(names.getString(i));
		}
		for(int p = 1;p<json.length();p++){
			rows.add(new DataRow(this, json.getJSONArray(p)));
		}
	}

	/**
	 * JSON text in the constructor's format, so new DataTable(new JSONArray(table.toJson())) gives
	 * the same table back. A null cell is written as "".
	 */
	public String toJson(){
		return toJsonArray().toString();
	}

	public JSONArray toJsonArray(){
		JSONArray json = new JSONArray();
		JSONArray names = new JSONArray();
		for(String name:columns){
			names.put(name);
		}
		json.put(names);
		for(DataRow row:rows){
			JSONArray values = new JSONArray();
			for(String s:row){
				values.put(s == null ? "" : s);
			}
			json.put(values);
		}
		return json;
	}

	public DataRowCollection getRows(){
		return rows;
	}

	public DataColumn getColumns(){
		return columns;
	}

	public int getRowsCount(){
		return rows.size();
	}

	public boolean haveData(){
		return rows.size() > 0;
	}

	/**
	 * True for a null table or one without rows.
	 */
	public static boolean isNull(DataTable table){
		return table == null || table.rows.size() == 0;
	}

	public boolean isNull(){
		return rows.size() == 0;
	}

	/**
	 * The columns are replaced in place, so holders of getColumns() see the new names.
	 */
	public void setColumns(String []names){
		columns.clear();
		if(names == null)
			return;
		for(String name:names){
			columns.add(name);
		}
	}

	public void setColumns(DataColumn newColumns){
		if(newColumns == columns)
			return;
		DataColumn copy = new DataColumn(newColumns);
		columns.clear();
		columns.addAll(copy);
		for(String name:copy){
			columns.setDefaultValue(name, copy.getDefaultValue(name));
		}
	}

	public void addColumn(String name){
		addColumn(name, "");
	}

	/**
	 * Adds a column, if there is none of that name, and gives every existing row defaultValue in
	 * it. New rows made with DataRow(table) also get defaultValue.
	 */
	public void addColumn(String name,String defaultValue){
		if(defaultValue == null)
			defaultValue = "";
		columns.setDefaultValue(name, defaultValue);
		if(columns.hasColumn(name))
			return;
		columns.add(name);
		for(DataRow row:rows){
			while(row.size() < columns.size()){
				row.add(defaultValue);
			}
		}
	}

	/**
	 * The row is added as it is, not copied.
	 */
	public void addRow(DataRow row){
		rows.add(row);
	}

	public DataRow addRow(String []values){
		DataRow row = new DataRow(this, values);
		rows.add(row);
		return row;
	}

	/**
	 * First row whose value in column equals value, or null.
	 */
	public DataRow selectFrist(String column,String value){
		for(DataRow row:rows){
			String s = row.get(column);
			if(s == null ? value == null : s.equals(value)){
				return row;
			}
		}
		return null;
	}

	/**
	 * "" when the row does not exist.
	 */
	public String getValue(int rowIndex,String column){
		if(rowIndex < 0 || rowIndex >= rows.size())
			return "";
		return rows.get(rowIndex).get(column);
	}

	public String getValue(int rowIndex,int columnIndex){
		if(rowIndex < 0 || rowIndex >= rows.size())
			return "";
		DataRow row = rows.get(rowIndex);
		if(columnIndex < 0 || columnIndex >= row.size())
			return "";
		return row.get(columnIndex);
	}

	/**
	 * Rows where one of the given columns contains text, ignoring case. The result has its own
	 * row list but holds the same row objects. Empty text gives this table.
	 */
	public DataTable filter(String text,String... filterColumns){
		if(text == null || "".equals(text))
			return this;
		String key = text.toLowerCase();
		DataTable result = new DataTable();
		result.setColumns(columns);
		for(DataRow row:rows){
			for(String column:filterColumns){
				String s = row.get(column);
				if(s != null && s.toLowerCase().contains(key)){
					result.rows.add(row);
					break;
				}
			}
		}
		return result;
	}

	// 升序，排序稳定
	public void sortByColumn(final String column){
		Collections.sort(rows, new Comparator<DataRow>() {
			@Override
			public int compare(DataRow r1, DataRow r2) {
				return compareValue(r1.get(column), r2.get(column));
			}
		});
	}

	// 降序，排序稳定
	public void sortByColumnDesc(final String column){
		Collections.sort(rows, new Comparator<DataRow>() {
			@Override
			public int compare(DataRow r1, DataRow r2) {
				return compareValue(r2.get(column), r1.get(column));
			}
		});
	}

	/**
	 * Numbers compare by value and come before other text, which compares as text; null sorts
	 * first.
	 */
	private static int compareValue(String s1,String s2){
		if(s1 == null || s2 == null){
			return (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
		}
		Double d1 = toNumber(s1);
		Double d2 = toNumber(s2);
		if(d1 != null && d2 != null)
			return d1.compareTo(d2);
		if(d1 != null)
			return -1;
		if(d2 != null)
			return 1;
		return s1.compareTo(s2);
	}

	private static Double toNumber(String s){
		try{
			return Double.valueOf(s.trim());
		}catch(NumberFormatException ex){
			return null;
		}
	}
}
