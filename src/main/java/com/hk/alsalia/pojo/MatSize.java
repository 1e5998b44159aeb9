/*
 * Material, size and barcode record. The DataRow constructor replaces the "" defaults with
 * whatever t.get returns, and ModifyDTM stays null.
 */
package com.hk.alsalia.pojo;

import com.hk.calnovan.hktable.DataRow;

public class MatSize {
    public String MaterialID = "";
    public String SizeID = "";
    public String BarCode = "";
    public String ModifyDTM;

    public MatSize() {
    }

    public MatSize(DataRow t) {
        MaterialID  = t.get("MaterialID");
        SizeID      = t.get("SizeID");
        BarCode     = t.get("BarCode");
    }

}
