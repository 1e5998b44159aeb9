/*
 * Extends MaterialSize with box, storage, sowing and bill fields for one material-size line, plus
 * two lists of RFIDCode tags. An instance can be built empty, from a DataRow, or as a copy of a
 * MaterialSize's item fields, and createList maps a whole DataTable through the DataRow
 * constructor. Three predicates read OperType, and AddTag puts the newest tag at the front of
 * tagList.
 */
package com.hk.alsalia.pojo;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;

import java.util.ArrayList;
import java.util.Collections;

public class M3MatSize extends MaterialSize {

    public String              BoxCode;
    public String              BoxID;
    public String              BoxSequence;
    public String              BoxSize;
    public String              BoxWeight;
    public String              Sequence  = "";

    public String              ExchangeObject;
    public String              CreateType;
    public String              IsScan = "0";

    public String              YearNo  = "";
    public String              ReceiptStatus;
    public String              ParentStorerCode;
    public String              ExpStorerID;
    public String              ExpStorerCode  = "";
    public String              ExpSowingStorerID;
    public String              ExpSowingStorerCode;
    public String              OldStorerID;
    public String              Materialtype  = "0";
    public String              OperType;
    public String              OperateNode;

    public long                time;
    public int                 Qty = 0;
    public int                 PickedQty;
    public int                 UsedQty;
    public int                 QtyAll;
    public int                 QtyDiff;

    public int                 SowBoxQty;

    public int                 InQty;

    public String              WaveSequence;
    public String              SowingStorerID;
    public String              SowingStorerCode;
    public String              VendCustID;
    public String              VendCustAddress;
    public String              StorerCode;
    public String              StorerID;
    public String              BillNo;
    public String              SourceBillTypeID;
    public String              SourceBillNo;

    /**
     * Each instance starts with its own empty lists.
     */
    public ArrayList<RFIDCode> tagList = new ArrayList<RFIDCode>();
    public ArrayList<RFIDCode> upList  = new ArrayList<RFIDCode>();

    public M3MatSize() {
    }

    /**
     * Reads only ten columns. The other fields keep their declared defaults, such as Sequence
     * "", IsScan "0", Materialtype "0" and Qty 0.
     */
    public M3MatSize(DataRow t) {
        MaterialCode   = t.get("MaterialCode");
        MaterialShortName = t.get("MaterialShortName");
        SizeName       = t.get("SizeName");
        Barcode        = t.get("BarCode");
        SizeID         = t.get("SizeID");
        // QtyDiff receives the StorerQty column, not a computed difference.
        QtyDiff        = t.getValueInt("StorerQty");
        StorerID       = t.get("StorerID");
        MaterialID       = t.get("MaterialID");
        CardID         = t.get("CardID");
        YearNo         = t.get("YearNo");

    }

    /**
     * Copies nine inherited item fields. The fields declared in M3MatSize keep their declared
     * defaults.
     */
    public M3MatSize(MaterialSize mat) {
        this.MaterialID      = mat.MaterialID;
        this.MaterialCode  = mat.MaterialCode;
        this.MaterialShortName = mat.MaterialShortName;
        this.CardID      = mat.CardID;
        this.CardName     = mat.CardName;
        this.SizeID        = mat.SizeID;
        this.SizeName      = mat.SizeName;
        this.MatBarcode    = mat.MatBarcode;
        this.Barcode       = mat.Barcode;
    }

    /**
     * OperType "0", "1" and "2" each make one of the three predicates true; null or any other
     * value makes all three false.
     */
    public boolean  OperTypeIsSow(){
        if("0".equals(OperType)){
            return true;
        }else return false;
    }

    public boolean  OperTypeIsSowMat(){
        if("1".equals(OperType)){
            return true;
        }else return false;
    }

    public boolean  OperTypeIsPutShelf(){
        if("2".equals(OperType)){
            return true;
        }else return false;
    }

    /**
     * Creates one M3MatSize per row, in row order; an empty table gives an empty list.
     */
    public static ArrayList<M3MatSize> createList(DataTable t) {
        ArrayList<M3MatSize> out = new ArrayList<M3MatSize>();
        for (DataRow row : t.rows) {
            M3MatSize b = new M3MatSize(row);
            out.add(b);
        }
        return out;
    }


    /**
     * Appends the tag, then swaps the new last element with index 0, so [A,B,C] plus D becomes
     * [D,B,C,A]. The new tag ends up first, and the old first moves to the end. With an empty
     * list, index 0 is swapped with itself.
     */
    public void AddTag(RFIDCode rfid){
        this.tagList.add(rfid);
        Collections.swap(tagList, tagList.size()-1, 0);//切换到第一位
    }
}
