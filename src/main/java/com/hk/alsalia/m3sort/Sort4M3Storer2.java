/*
 * Puts rows whose IsFin is not exactly "1", null included, ahead of finished ones. Each group is
 * then ordered by the StorerCodeSort string.
 */
package com.hk.alsalia.m3sort;

import com.hk.alsalia.pojo.M3Storer;

import java.util.Comparator;

/**
 * 
 * 已理货货主>未理货货主 排序 按 StorerCodeSort 有差异置前 无差异按编码；
 */
public class Sort4M3Storer2 implements Comparator<M3Storer> {

	@Override
	public int compare(M3Storer lhs, M3Storer rhs) {
		if ("1".equals(lhs.IsFin) && !"1".equals(rhs.IsFin)) {
			// 前者已经理货，后者未理货
			return 1;// 后排
		}
		if (!"1".equals(lhs.IsFin) && "1".equals(rhs.IsFin)) {
			return -1;// 先排
		}
		return lhs.StorerCodeSort.compareTo(rhs.StorerCodeSort);
	}

}
