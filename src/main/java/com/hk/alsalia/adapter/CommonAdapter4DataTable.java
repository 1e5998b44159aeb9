/*
 * Follows the same holder-based pattern as CommonAdapter, but over the rows of a DataTable.
 * getView gets a CommViewHolder, then calls convert with the holder, the DataRow at that position
 * and the position itself, and returns the holder's view. Unlike the BaseTableAdapter family, a
 * null table is not replaced, and rows are read from the table's rows field on each call instead
 * of being cached.
 */
package com.hk.alsalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;

public abstract class CommonAdapter4DataTable extends BaseAdapter{
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected DataTable mDatas;
	protected int mItemLayoutID;

	public CommonAdapter4DataTable(Context context, DataTable mDatas2, int itemLayoutID) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas2;
		this.mItemLayoutID = itemLayoutID;
	}

	@Override
	public int getCount() {
		// The field is read on each call, so a table passed as null throws here.
		return mDatas.rows.size();
	}

	@Override
	public DataRow getItem(int position) {
		return mDatas.rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 初始化ViewHolder
		CommViewHolder viewHolder = getViewHolder(position, convertView, parent);
		// The position goes to convert as well, which CommonAdapter does not pass.
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	private CommViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
		return CommViewHolder.get(mContext, convertView, parent, mItemLayoutID, position);
	}

	/**
	 * 填充值
	 * 
	 * @param helper
	 * @param item
	 * @param position
	 */
	public abstract void convert(CommViewHolder helper, DataRow item, int position);
}
