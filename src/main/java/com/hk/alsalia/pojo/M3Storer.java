/*
 * Storer with selection, quantity and parent fields. Both constructors set the inherited time and
 * timeModify to the same current millisecond value.
 */
package com.hk.alsalia.pojo;

import java.util.Date;

public class M3Storer extends Storer {
    public boolean isChecked = false; // 是否被选中

    public int QtyConfirm = 0;
    public int QtyAll;
    public int QtyDiff;
    public int Flage;

    public String IsFin = "";
    public boolean IsPick = false;

    public String StorerCodeSort;    //排序

    public String ParentStorerCode = "";
    public String ParentStorerName = "";

    public M3Storer() {
        time       = (new Date()).getTime();
        timeModify = time;
    }

    /**
     * Sets only the ID and code, so the counts stay 0 and the flags false.
     */
    public M3Storer(String StorerID, String StorerCode) {
        this.StorerID      = StorerID;
        this.StorerCode  = StorerCode;
        time       = (new Date()).getTime();
        timeModify = time;
    }


}
