/*
 * Maps one bill header row of eleven string columns between a Cursor or DataRow, a ContentValues
 * and a string list. Both constructors read columns by index into colums, and iniDataRow emits the
 * same eleven values in colums order, so the array, the assignments and the list must change
 * together. iniContentValues builds its ContentValues by reflection over the cached fields, using
 * each field's name as the key.
 */
package com.hk.alsalia.pojo;

import android.content.ContentValues;
import android.database.Cursor;

import com.hk.calnovan.hktable.DataRow;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 盘点业务-主单
 */
public class CheckBillMaster extends BaseTableBean {
    public String CompanyID;
    public String BillNo;
    public String SourceBillNo;
    public String SourceBillTypeID;
    public String ConfirmStatus;
    public String StockID;
    public String PersonnelID;
    public String ProjectType;
    public String CheckType;
    public String CheckBound;
    public String ModifyDTM;

    /**
     * Through getStr, NULL columns arrive as "" rather than null. There is no no-arg constructor,
     * so every instance is built from a row.
     */
    public CheckBillMaster(Cursor c) {
        CompanyID = getStr(c, colums[0]);
        BillNo = getStr(c, colums[1]);
        SourceBillNo = getStr(c, colums[2]);
        SourceBillTypeID = getStr(c, colums[3]);
        ConfirmStatus = getStr(c, colums[4]);
        StockID = getStr(c, colums[5]);
        PersonnelID = getStr(c, colums[6]);

        ProjectType = getStr(c, colums[7]);
        CheckType = getStr(c, colums[8]);
        CheckBound = getStr(c, colums[9]);
        ModifyDTM = getStr(c, colums[10]);

    }

    // 存放字段
    public static String[] colums = {"CompanyID", "BillNo", "SourceBillNo", "SourceBillTypeID", "ConfirmStatus", "StockID", "PersonnelID", "ProjectType",
            "CheckType", "CheckBound", "ModifyDTM",};

    /**
     * Unlike the Cursor path, each value keeps whatever t.get returns, with no conversion from
     * null to "".
     */
    public CheckBillMaster(DataRow t) {
        CompanyID = getStr(t, colums[0]);
        BillNo = getStr(t, colums[1]);
        SourceBillNo = getStr(t, colums[2]);
        SourceBillTypeID = getStr(t, colums[3]);
        ConfirmStatus = getStr(t, colums[4]);
        StockID = getStr(t, colums[5]);
        PersonnelID = getStr(t, colums[6]);

        ProjectType = getStr(t, colums[7]);
        CheckType = getStr(t, colums[8]);
        CheckBound = getStr(t, colums[9]);
        ModifyDTM = getStr(t, colums[10]);
    }


    /**
     * Adds eleven entries in colums order, for example colums[0] CompanyID first and colums[10]
     * ModifyDTM last. Null fields are added as null.
     */
    public ArrayList<String> iniDataRow() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.add(CompanyID);
        ret.add(BillNo);
        ret.add(SourceBillNo);
        ret.add(SourceBillTypeID);
        ret.add(ConfirmStatus);
        ret.add(StockID);

        ret.add(PersonnelID);
        ret.add(ProjectType);
        ret.add(CheckType);
        ret.add(CheckBound);
        ret.add(ModifyDTM);

        return ret;
    }

    public ContentValues iniContentValues() {
        Field[] declaredFields = this.fields;
        ContentValues ret = new ContentValues();
        // All eleven data fields are String, so only the String branch runs for them and puts ""
        // for null. The Field[] and static String[] fields match no branch. Each field is also
        // printed to standard output.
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

    /**
     * Set before the constructor bodies run. getDeclaredFields returns every field declared on the
     * runtime class, static ones included.
     */
    Field[] fields = getClass().getDeclaredFields();

}
