/*
 * Holds nine string parameters and turns them into a ContentValues keyed by field name. The
 * nine-argument constructor sets every field in declaration order, and the no-arg one leaves all
 * nine null. iniContentValues reflects over the cached declared fields, so adding a String field
 * here adds a key to its output.
 */
package com.hk.alsalia.pojo;

import android.content.ContentValues;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 *单界面播种 提交 参数信息
 */
public class EwsSingleSowing {
    public String PickQty;
    public String StorerID;
    public String SowingNo;
    public String BarCode;
    public String CompanyID;
    public String PickBillNo;
    public String WaveBillNo;
    public String OrderOutNo;
    public String StockID;


    public EwsSingleSowing() {
    }

    /**
     * Makes no checks; null arguments stay null until iniContentValues maps them to "".
     */
    public EwsSingleSowing(String PickQty, String StorerID, String SowingNo, String BarCode, String CompanyID, String PickBillNo, String WaveBillNo, String OrderOutNo, String StockID) {
        this.PickQty    = PickQty;
        this.StorerID   = StorerID;
        this.SowingNo   = SowingNo;
        this.BarCode    = BarCode;
        this.CompanyID  = CompanyID;
        this.PickBillNo = PickBillNo;
        this.WaveBillNo = WaveBillNo;
        this.OrderOutNo = OrderOutNo;
        this.StockID    = StockID;
    }

    public ContentValues iniContentValues() {
        Field[] declaredFields = this.fields;
        ContentValues ret = new ContentValues();
        // The only data fields are Strings, so each of the nine becomes its value or ""; a no-arg
        // instance, for example, yields nine empty strings. fields (Field[]) and colums (String[])
        // match no branch and are skipped. Every field is also printed to standard output.
        for (int index = 0; index < declaredFields.length; index++) {
            Field field = declaredFields[index];
            field.setAccessible(true);
            try {
                String s = "Name:" + field.getName() + " Type:" + field.getType() + " Value:" + field.get(this);
                System.out.println(s);
                if (field.getType().equals(Integer.class)) {
                    if (field.get(this) == null) {
                        ret.put(field.getName(), Integer.valueOf(0));
                    } else {
                        ret.put(field.getName(), ((Integer) field.get(this)).intValue());
                    }
                }
                if (field.getType().equals(Long.class)) {
                    if (field.get(this) == null) {
                        ret.put(field.getName(), Integer.valueOf(0));
                    } else {
                        ret.put(field.getName(), ((Long) field.get(this)).longValue());
                    }
                }
                if (field.getType().equals(String.class)) {
                    if (field.get(this) == null) {
                        ret.put(field.getName(), "");
                    } else {
                        ret.put(field.getName(), (String) field.get(this));
                    }
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public ArrayList<String> iniDataRow() {
		return null;
    }

    /**
     * Set by an instance initializer before any constructor body runs.
     */
    Field[] fields = getClass().getDeclaredFields();

    /**
     * Lists the same names in the same order as the constructor parameters.
     */
    String[] colums = {"PickQty", "StorerID", "SowingNo", "BarCode", "CompanyID", "PickBillNo", "WaveBillNo", "OrderOutNo", "StockID"};

}
