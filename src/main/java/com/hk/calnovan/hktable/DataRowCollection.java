/*
 * ArrayList of DataRow with one addition, getSize, which returns the same value as size().
 */
package com.hk.calnovan.hktable;

import java.util.ArrayList;

/**
 * Rows of a DataTable.
 */
public class DataRowCollection extends ArrayList<DataRow>{

	private static final long serialVersionUID = -2863917250157390014L;

	public int getSize(){
		return size();
	}
}
