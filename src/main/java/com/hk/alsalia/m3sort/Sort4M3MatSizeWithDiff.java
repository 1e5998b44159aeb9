package com.hk.alsalia.m3sort;

import com.hk.alsalia.pojo.M3MatSize;

import java.util.Comparator;

public class Sort4M3MatSizeWithDiff implements Comparator<M3MatSize> {
    @Override
    public int compare(M3MatSize m3MatSize0, M3MatSize m3MatSize1) {
        // Rows with a nonzero Qty minus QtyDiff come first. Rows in the same group compare equal,
        // so a stable sort keeps their order.
        int f0 = m3MatSize0.Qty - m3MatSize0.QtyDiff;//未下架数量
        int f1 = m3MatSize1.Qty - m3MatSize1.QtyDiff;//未下架数量
        if (f0 == 0) {
            if (f1 == 0) {
                return 0;
            } else {
                return 1;// f1 有差异 f0 无差异 ，先显示f1 后显示f0
            }
        } else {
            if (f1 == 0) {
                return -1;// f1无差异 f0 有差异 ，先显示f0 后显示f1
            } else {
                return 0;
            }

        }
    }
}
