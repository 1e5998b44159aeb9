/*
 * Describes a storage location and builds a list of them from a DataTable.
 */
package com.hk.alsalia.pojo;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;

import java.util.ArrayList;
import java.util.Date;

/**
 * 储位
 */
@SuppressWarnings("serial")
public class Storer {

	public Integer id;
	
	public String StorerCode ;// 编码
	
	public String StorerName;// 名称
	
	public String StorerID;// ID
	
	public String SubAreaID;// ID
	
	public String PassWayID ;// ID
	
	public Long time =0L;//保留时间
	
	public Long timeModify =0L;//保留时间
	
	/**
	 * 储位类型
	 */
	public String CardID="";//储位大类
	
	public String CardName="";//储位大类名称
	
	public String KindID="";
	
	public String StoreKind="";
	
	public boolean isCheck=false;//是否被选中
	
	/**
	 * Sets time and timeModify to the same current epoch milliseconds.
	 */
	public Storer(){
		this.timeModify =this.time = new Date().getTime();
	}
	
	/**
	 * Reads only code and name, so StorerID stays null and both times stay 0.
	 */
	public Storer(DataRow dr){
		this.StorerCode= dr.get("StorerCode");
		this.StorerName= dr.get("StorerName");
	}
	
	public Storer(String storerID, String storerCode){
		this.StorerID = storerID;
		this.StorerCode= storerCode;
		this.timeModify =this.time = new Date().getTime();
	}

	/**
	 * Creates one Storer per row in table order. An empty table gives an empty list.
	 */
	public static ArrayList<Storer> createList(DataTable dt){
		ArrayList<Storer> list = new ArrayList<Storer>();
		for(DataRow dr:dt.rows)
		{
			list.add(new Storer(dr));
		}
		return list;
	}
}
