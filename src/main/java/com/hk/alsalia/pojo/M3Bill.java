/*
 * Bill header record with string fields, most starting as "", and two predicates that read the
 * SowingType and CreateBoxType codes.
 */
package com.hk.alsalia.pojo;

public class M3Bill {
    public Integer             id;
    public Long                time = (long) 0;

    public String              BillNo  = "";
    /**
     * BillDate, BillTypeID, Qty and ExchangeObject have no default and start null.
     */
    public String              BillDate;
    public String              BillTypeID;
    public String              TaskType  = "";
    public String              Qty;
    public String              SowingType  = "";
    public String              SourceBillNo  = "";
    public String              SourceBillTypeID  = "";

    public String              PickType  = "";
    public String              InRule   = "";
    public String              Classify  = "";
    public String              CheckType  = "";
    public String              IsFin  = "";
    public String              VendCustID  = "";
    public String              VendCustName  = "";
    public String              VendCustLinkMan  = "";// 客户联系人
    public String              ExchangeObject;
    public String              ManualBillNo  = ""; //非系统单号
    public String              SowingStorerID  = "";
    public String              SowingStorerCode  = "";
    public String              CreateBoxType  = "";
    public String              BoxCode  = "";
    public boolean              IsProjectBillRec  = false;
    public boolean              ProInMoreRec = false;

    public String              StorerCode  = "";
    public String              StorerID  = "";
    public String              UserID  = "";


    /**
     * True only when SowingType is exactly "1"; the default "", null or any other value gives
     * false.
     */
    public  boolean  isSowByVendCust(){
        if("1".equals(SowingType)){
            return true;
        }else
            return false;
    }

    /**
     * True only when CreateBoxType is exactly "0". With the default "" it returns false, so a new
     * M3Bill reports false until the field is set.
     */
    public boolean isCreateBoxBySystem(){
        if("0".equals(CreateBoxType)){
            return true;
        }else{
            return false;
        }
    }
}
