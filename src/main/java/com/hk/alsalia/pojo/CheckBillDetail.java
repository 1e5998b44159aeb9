/*
 * Maps one detail row between a Cursor or DataRow, a ContentValues for database writes and a
 * string list. Both constructors read columns by position in colums, so that array's order must
 * match the field assignments. iniContentValues walks the cached fields by reflection and keys
 * each Integer, Long or String field by its own name, so the field names also serve as the column
 * names.
 */
package com.hk.alsalia.pojo;

import android.content.ContentValues;
import android.database.Cursor;

import com.hk.calnovan.hktable.DataRow;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 盘点业务-明细
 */
public class CheckBillDetail extends BaseTableBean {
    public String CompanyID;
    public String BillNo;
    public String SourceBillNo = "";
    public String PersonnelID = "";
    public String StorerID = "";
    public String StorerCode = "";
    public String ParentStorerCode = "";
    public Integer Flag;
    public Integer IsFin;

    public CheckBillDetail() {

    }

    // 存放字段
    public static String[] colums = {"CompanyID", "BillNo", "SourceBillNo", "PersonnelID"
            , "StorerID", "StorerCode", "ParentStorerCode", "Flag", "IsFin",};

    /**
     * On the Cursor path, getStr turns NULL strings into "", and Flag and IsFin are boxed from
     * getInt.
     */
    public CheckBillDetail(Cursor c) {
        CompanyID = getStr(c, colums[0]);
        BillNo = getStr(c, colums[1]);
        SourceBillNo = getStr(c, colums[2]);
        PersonnelID = getStr(c, colums[3]);
        StorerID = getStr(c, colums[4]);
        StorerCode = getStr(c, colums[5]);
        ParentStorerCode = getStr(c, colums[6]);
        Flag = getInt(c, colums[7]);
        IsFin = getInt(c, colums[8]);

    }

    /**
     * On the DataRow path, values come straight from t.get, so nulls are not turned into "" as
     * they are on the Cursor path.
     */
    public CheckBillDetail(DataRow t) {
        CompanyID = getStr(t, colums[0]);
        BillNo = getStr(t, colums[1]);
        SourceBillNo = getStr(t, colums[2]);
        PersonnelID = getStr(t, colums[3]);
        StorerID = getStr(t, colums[4]);
        StorerCode = getStr(t, colums[5]);
        ParentStorerCode = getStr(t, colums[6]);
        Flag = getInt(t, colums[7]);
        IsFin = getInt(t, colums[8]);
    }

    public ContentValues iniContentValues() {
        Field[] declaredFields = this.fields;
        ContentValues ret = new ContentValues();
        // Each field is printed to standard output before its value is put. Fields of other types,
        // such as fields (Field[]) and the static colums (String[]), match no branch and are
        // skipped.
        for (int index = 0; index < declaredFields.length; index++) {
            Field field = declaredFields[index];
            field.setAccessible(true);
            try {
                String s = "Name:" + field.getName() + " Type:" + field.getType() + " Value:" + field.get(this);
                System.out.println(s);
                if (field.getType().equals(Integer.class)) {
                    // A null Integer becomes 0; for example, a null Flag gives key Flag with value
                    // 0.
                    if (field.get(this) == null) {
                        ret.put(field.getName(), Integer.valueOf(0));
                    } else {
                        ret.put(field.getName(), ((Integer) field.get(this)).intValue());
                    }
                }
                // No field in this class is a Long, so here only the Integer and String branches
                // run.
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
     * Builds eight values, without PersonnelID, in the order the adds below run. A null Flag or
     * IsFin becomes the text "null" through string concatenation.
     */
    public ArrayList<String> iniDataRow() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.add(CompanyID);
        ret.add(BillNo);
        ret.add(SourceBillNo);
        ret.add(StorerID);
        ret.add(StorerCode);
        ret.add(ParentStorerCode);
        ret.add(Flag + "");
        ret.add(IsFin + "");
        return ret;
    }

    /**
     * Runs as an instance initializer before each constructor body. getClass() makes it list the
     * declared fields of the runtime class.
     */
    Field[] fields = getClass().getDeclaredFields();

}
