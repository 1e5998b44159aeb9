/*
 * Plain field set of bill, sequence, material, size and company IDs with an integer Qty.
 */
package com.hk.alsalia.pojo;

public class M1UpdateSizeRequest {
    public String BillNo;
    public String Sequence;
    public String MaterialID;
    public String SizeID;
    public String CompanyID;

    public int Qty;

}
