/*
 * Holds row view references; adapters store it as the row view's tag so recycled rows skip
 * findViewById.
 */
package com.hk.alsalia.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class TextViewHolder {
	public TextView v1;
	public TextView v2;
	public TextView v3;
	public TextView v4;
	public TextView v5;
	public TextView v6;
	public TextView v7;
	
	public CheckBox c1;
}
