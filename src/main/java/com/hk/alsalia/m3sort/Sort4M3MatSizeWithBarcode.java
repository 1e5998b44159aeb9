/*
 * Orders M3MatSize rows by Barcode with case ignored; a null Barcode on either row throws
 * NullPointerException.
 */
package com.hk.alsalia.m3sort;

import com.hk.alsalia.pojo.M3MatSize;

import java.util.Comparator;

public class Sort4M3MatSizeWithBarcode implements Comparator<M3MatSize> {
    @Override
    public int compare(M3MatSize m3MatSize0, M3MatSize m3MatSize1) {
        int b0 = m3MatSize0.Barcode.compareToIgnoreCase(m3MatSize1.Barcode);
        return b0;
    }
}
