/*
 * Puts rows whose QtyDiff exceeds Qty before all others. Rows on the same side compare equal, so a
 * stable sort keeps their prior order.
 */
package com.hk.alsalia.m3sort;

import com.hk.alsalia.pojo.M3MatSize;

import java.util.Comparator;

/**
 * 按SKU 数量排序
 *
 */
public class Sort4M3MatWithQty implements Comparator<M3MatSize> {

    @Override
    public int compare(M3MatSize s0, M3MatSize s1) {
        // 有差异的SKU排序到最前；
        int f0 = s0.QtyDiff - s0.Qty;
        int f1 = s1.QtyDiff - s1.Qty;
        // Example: Qty 5 and QtyDiff 7 give f0 = 2, so the row goes first.
        if (f0 <= 0) {
            if (f1 <= 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (f1 > 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

}
