/*
 * ID, name and code record tagged by a type string; time defaults to 0.
 */
package com.hk.alsalia.pojo;

public class IDNameCache {
    public enum CacheType {
        Personnel, Stock,
    }

    public Long    time     = (long) 0;
    public String  type;
    public String strID;
    public String strName;
    public String strCode;
    public Integer id;
}
