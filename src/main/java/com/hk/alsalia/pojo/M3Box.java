/*
 * Box record with an ID, code, quantity, transfer field and out flag; time starts at 0 and isOut
 * at false.
 */
package com.hk.alsalia.pojo;

public class M3Box{
    public Integer           id;
    public Long              time  = (long) 0;
    public String            BoxID = "";
    public String            BoxCode = "";
    public int               Qty   = 0;

    public String            TransPers = "";
    public boolean           isOut = false;
}
