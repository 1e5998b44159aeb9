/*
 * A MaterialSize plus a sequence and out, in and required quantities, each starting at 0.
 */
package com.hk.alsalia.pojo;

public class M1Material extends MaterialSize{

    public String          Sequence;

    public int             OutQty;
    public int             InQty;
    public int             ReqQty;

}
