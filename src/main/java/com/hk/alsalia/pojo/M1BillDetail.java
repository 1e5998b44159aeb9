/*
 * Builds one bill detail line from a DataRow, parses the three quantity columns with Util.toInt
 * and picks qty by order type.
 */
package com.hk.alsalia.pojo;

import com.hk.calnovan.hktable.DataRow;
import com.hk.alsalia.comm.Util;

public class M1BillDetail {
    public String BillNo;
    public String Sequence;
    public String CardID;
    public String CardCode;
    public String CardName;
    public String MaterialID;
    public String MaterialCode;
    public String MaterialShortName;
    public String MatBarcode;
    public String SizeBarcode;
    public String barcode;
    public String SizeID;
    public String SizeName;
    public int OutQty;
    public int InQty;
    public int ReqQty;

    public int qty;
    /**
     * The constructor does not set it, so it stays 0 unless a caller assigns it.
     */
    public long time;

    /**
     * orderType must not be null, because equalsIgnoreCase is called on it.
     */
    public M1BillDetail(DataRow dr, String orderType) {
        BillNo = dr.get("BillNo");
        Sequence = dr.get("Sequence");
        CardID = dr.get("CardID");
        CardCode = dr.get("CardCode");
        CardName = dr.get("CardName");
        MaterialID = dr.get("MaterialID");
        MaterialCode = dr.get("MaterialCode");
        MaterialShortName = dr.get("MaterialShortName");
        MatBarcode = dr.get("MatBarcode");
        SizeBarcode = dr.get("SizeBarcode");
        barcode = dr.get("MatSizeBarCode");
        SizeID = dr.get("SizeID");
        SizeName = dr.get("SizeName");
        OutQty = Util.toInt(dr.get("OutQty"));
        InQty = Util.toInt(dr.get("InQty"));
        ReqQty = Util.toInt(dr.get("ReqQty"));

        // The match ignores case: "output" with OutQty 5 sets qty to 5, "Input" copies InQty, and
        // any other type leaves qty at 0.
        if (orderType.equalsIgnoreCase("Output")) {
            qty = OutQty;

        } else if (orderType.equalsIgnoreCase("Input")) {
            qty = InQty;
        }
    }
}
