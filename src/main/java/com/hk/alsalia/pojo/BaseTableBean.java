/*
 * Static helpers read typed column values by name from either an Android Cursor or a DataRow, for
 * the table beans that extend this class.
 */
package com.hk.alsalia.pojo;

import android.database.Cursor;

import com.hk.calnovan.hktable.DataRow;

public class BaseTableBean {
    public static String getStr(Cursor c, String str) {
        String ret = c.getString(c.getColumnIndex(str));
        // Turns SQL NULL into an empty string. The DataRow overload returns whatever t.get gives,
        // unchanged.
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public static int getInt(DataRow t, String str) {
        return t.getValueInt(str);
    }

    public static String getStr(DataRow t, String str) {
        return t.get(str);
    }

    public static int getInt(Cursor c, String str) {
        return c.getInt(c.getColumnIndex(str));
    }

    public static long getLong(Cursor c, String str) {
        return c.getLong(c.getColumnIndex(str));
    }

    public static int getIntWithCheck(Cursor c, String str) {
        // getColumnIndex returns -1 for an absent column, so a missing column yields 0 instead of
        // being read.
        if (c.getColumnIndex(str) >= 0) {
            return getInt(c, str);
        } else {
            return 0;
        }
    }
}
