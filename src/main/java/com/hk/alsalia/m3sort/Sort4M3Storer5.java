/*
 * Orders M3Storer rows in three tiers: unfinished rows (IsFin not "1") before finished ones, then
 * rows with IsPick false before true, then by StorerCodeSort.
 */
package com.hk.alsalia.m3sort;

import com.hk.alsalia.pojo.M3Storer;

import java.util.Comparator;

/**
 *
 * 已理货货主>未理货货主 排序 按 IsPick 已下架>未下架；按 StorerCodeSort 有差异置前 无差异按编码；
 */
public class Sort4M3Storer5 implements Comparator<M3Storer> {

    @Override
    public int compare(M3Storer lhs, M3Storer rhs) {
        if ("1".equals(lhs.IsFin) && !"1".equals(rhs.IsFin)) {
            // 前者已经理货，后者未理货
            return 1;// 后排
        }
        if (!"1".equals(lhs.IsFin) && "1".equals(rhs.IsFin)) {
            return -1;// 先排
        }
        // IsPick is checked only when both rows share the same IsFin state.
        if (lhs.IsPick && !rhs.IsPick) {
            // 前者已下架，后者未下架
            return 1;// 后排
        }
        if (!lhs.IsPick && rhs.IsPick) {
            return -1;// 先排
        }
        return lhs.StorerCodeSort.compareTo(rhs.StorerCodeSort);
    }

}
