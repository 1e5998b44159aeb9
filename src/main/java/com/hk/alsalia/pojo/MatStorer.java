/*
 * Plain record that pairs a material and size with a storer ID, quantity and sequence.
 */
package com.hk.alsalia.pojo;

/**
 * 品 - 型 - 定位
 */
public class MatStorer {
    public String MaterialID;
    public String SizeID;

    public String StorerID;
    public int StorerQty;
    public String Sequence;

}
