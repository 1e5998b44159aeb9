/*
 * Material-size item record that can be filled from a DataRow or a Cursor. The two paths read
 * different column sets, so which fields are set depends on the source.
 */
package com.hk.alsalia.pojo;

import android.database.Cursor;

import com.hk.calnovan.hktable.DataRow;
import com.hk.alsalia.comm.Util;

public class MatInfo {
	public String                      MaterialID;
    public String                      MaterialCode;
    public String                      MaterialShortName;
    public String                      SizeID;
    public String                      SizeName;
    public String                      CardID;
    
    /**
     * Neither constructor sets Qty, so it stays 0 unless assigned.
     */
    public int                         Qty;
    
    public String                      YearNo;
    public String                      BarCode;
    public String                      ProRetailPrice;
    public String                      ModifyDTM;
    public String                      BillNo;
    public String                      CompanyID;
    
    public MatInfo() {
		super();
	}
    
    /**
     * Reads seven columns; SizeID, SizeName, BarCode, BillNo and CompanyID stay null, and Qty
     * stays 0.
     */
    public MatInfo(DataRow t){
    	MaterialID   				= t.get("MaterialID");
        MaterialCode   				= t.get("MaterialCode");
        MaterialShortName   		= t.get("MaterialShortName");
        CardID                      = t.get("CardID");
        YearNo                      = t.get("YearNo");
        ProRetailPrice       	    = t.get("ProRetailPrice");
        ModifyDTM      	     		= t.get("ModifyDTM");
    }
    
    /**
     * Values are taken as they come, so NULL columns stay null here, unlike with
     * BaseTableBean.getStr. ModifyDTM, BillNo and CompanyID are not read.
     */
    public MatInfo(Cursor c){
    	MaterialID            		= c.getString( c.getColumnIndex("MaterialID")      );
    	MaterialCode                = c.getString( c.getColumnIndex("MaterialCode")    );
    	MaterialShortName           = c.getString( c.getColumnIndex("MaterialShortName") );
    	SizeID                      = c.getString( c.getColumnIndex("SizeID") );
    	SizeName                    = c.getString( c.getColumnIndex("SizeName") );
    	CardID                      = c.getString( c.getColumnIndex("CardID") );
    	YearNo                      = c.getString( c.getColumnIndex("YearNo") );
    	BarCode 					= c.getString( c.getColumnIndex("BarCode") );
        // Reads the price column as an int and stores the string Util.moneyFormat returns for it.
        ProRetailPrice           	= Util.moneyFormat( c.getInt( c.getColumnIndex("ProRetailPrice") ) );
        
    }
}
