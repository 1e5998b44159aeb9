/*
 * Holds up to forty TextView references for the list row view-holder pattern; the adapters fill
 * only as many of v1 to v40 as their layouts have. textViewArr is filled when the holder is
 * created, while every field is still null, so it starts as forty nulls, and assigning v1 or any
 * other field later does not change its elements.
 */
package com.hk.alsalia.m3adapter;

import android.widget.TextView;

public class TextView13Holder {
	public TextView v1;
	public TextView v2;
	public TextView v3;
	public TextView v4;
	public TextView v5;
	public TextView v6;
	public TextView v7;
	public TextView v8;
	public TextView v9;
	public TextView v10;
	public TextView v11;
	public TextView v12;
	public TextView v13;
	public TextView v14;
	public TextView v15;
	public TextView v16;
	public TextView v17;
	public TextView v18;
	public TextView v19;
	public TextView v20;
	public TextView v21;
	public TextView v22;
	public TextView v23;
	public TextView v24;
	public TextView v25;
	public TextView v26;
	public TextView v27;
	public TextView v28;
	public TextView v29;
	public TextView v30;
	public TextView v31;
	public TextView v32;
	public TextView v33;
	public TextView v34;
	public TextView v35;
	public TextView v36;
	public TextView v37;
	public TextView v38;
	public TextView v39;
	public TextView v40;
	
	public TextView[] textViewArr = new TextView[]{ v1,v2,v3,v4,v5,v6,v7,v8,v9,v10,
		v11,v12,v13,v14,v15,v16,v17,v18,v19,v20,v21,v22,v23,v24,v25,v26,v27,v28,v29,v30,
		v31,v32,v33,v34,v35,v36,v37,v38,v39,v40};
}
