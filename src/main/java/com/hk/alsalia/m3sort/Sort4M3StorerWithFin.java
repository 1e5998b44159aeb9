/*
 * Puts unfinished rows (IsFin not "1") first, then compares each row's ParentStorerCode. A row's
 * own StorerCode stands in when Util.isNull reports its parent empty.
 */
package com.hk.alsalia.m3sort;

import com.hk.alsalia.comm.Util;
import com.hk.alsalia.pojo.M3Storer;

import java.util.Comparator;

/**
 * 已理货货主>未理货货主 排序 按 ParentStorerCode（为空时用 StorerCode）排序；
 */
public class Sort4M3StorerWithFin implements Comparator<M3Storer> {

	@Override
	public int compare(M3Storer lhs, M3Storer rhs) {
		if ("1".equals(lhs.IsFin) && !"1".equals(rhs.IsFin)) {
			// 前者已经理货，后者未理货
			return 1;// 后排
		}
		if (!"1".equals(lhs.IsFin) && "1".equals(rhs.IsFin)) {
			return -1;// 先排
		}
		if(!Util.isNull(lhs.ParentStorerCode)&&!Util.isNull(rhs.ParentStorerCode)){
			return lhs.ParentStorerCode.compareTo(rhs.ParentStorerCode);
		}else if(Util.isNull(lhs.ParentStorerCode)&&!Util.isNull(rhs.ParentStorerCode)){
			return lhs.StorerCode.compareTo(rhs.ParentStorerCode);
		}else if(!Util.isNull(lhs.ParentStorerCode)&&Util.isNull(rhs.ParentStorerCode)){
			return lhs.ParentStorerCode.compareTo(rhs.StorerCode);
		}else{
			return lhs.StorerCode.compareTo(rhs.StorerCode);
		}
	}

}
