/*
 * Orders M3Storer rows so those with QtyConfirm of zero or less come first, then by case-sensitive
 * StorerCode.
 */
package com.hk.alsalia.m3sort;

import com.hk.alsalia.pojo.M3Storer;

import java.util.Comparator;

/**
 * 货主排序
 * 
 * 已理货>未理货 货主编码（英文排序）
 * 
 */
public class Sort4M3Storer implements Comparator<M3Storer> {

	@Override
	public int compare(M3Storer lhs, M3Storer rhs) {
		if (lhs.QtyConfirm > 0 && rhs.QtyConfirm <= 0) {
			// 前者已经理货，后者未理货
			return 1;
		}
		if (lhs.QtyConfirm <= 0 && rhs.QtyConfirm > 0) {
			return -1;
		}
		return lhs.StorerCode.compareTo(rhs.StorerCode);
	}

}
