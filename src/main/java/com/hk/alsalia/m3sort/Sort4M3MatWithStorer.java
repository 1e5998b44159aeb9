package com.hk.alsalia.m3sort;

import com.hk.alsalia.pojo.M3MatSize;

import java.util.Comparator;

/**
 * 按货主 StorerID排序
 *
 */
public class Sort4M3MatWithStorer implements Comparator<M3MatSize> {

    @Override
    public int compare(M3MatSize s0, M3MatSize s1) {
        // If either row's StorerCode is null, the pair compares equal. Otherwise rows are
        // ordered by StorerID.
        if (s0.StorerCode != null && s1.StorerCode != null) {
            int b0 = s0.StorerID.compareToIgnoreCase(s1.StorerID);
            if (b0 > 0) {
                return 1;
            } else if (s0.StorerID.equalsIgnoreCase(s1.StorerID)) {
                return 0;
            } else {
                return -1;
            }
        }
        return 0;
    }

}
