/*
 * Holds one scanned code with its task, box, code type and quantity, plus mat, card and size IDs
 * and names. Both constructors set time and timeModify to the current time in milliseconds.
 */
package com.hk.alsalia.pojo;

import java.util.Date;

public class Barcode {
	
	public final static int Type_Box=0;
	public final static int Type_Mat=1;
	public final static int Type_Other=2;

	public Integer							id;
	public Integer							taskID					=0;
	public Integer							boxID					=0;
	/**
	 * Expects one of the Type_ constants. The no-arg constructor leaves it at Type_Mat (1).
	 */
	public Integer							codeType				=Type_Mat;
	public String							barcode					="";
	public Integer							qty						=0;
    public Long                             time					=0L;
	/**
	 * Takes time's 0L value at this point; both constructors then overwrite it.
	 */
	public Long                             timeModify=time;

    public String                           matID					="";
	public String                           matName					="";
	public String							cardID					="";
	public String							cardName				="";
    public String                           sizeID					="";
	public String                           sizeName				="";
    
	public Integer							codeNumInbox			=0;
	public Integer							matNumInbox			=0;

	public Barcode()
	{
		timeModify=time=(new Date()).getTime();
	}
	public Barcode(Integer taskID, Integer boxID, Integer codeType, String barcode, Integer qty)
	{
		this.taskID=taskID;
		this.boxID=boxID;
		this.codeType=codeType;
		this.barcode=barcode;
		this.qty=qty;
        timeModify=time=(new Date()).getTime();
	}
}
