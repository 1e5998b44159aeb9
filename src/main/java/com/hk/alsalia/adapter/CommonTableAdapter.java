package com.hk.alsalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;

/**
 * 通用适配器（DataTable）
 * Works like CommonAdapter4DataTable, with ViewHolder and a convert without position (use
 * holder.getPosition()). A null table shows no rows.
 */
public abstract class CommonTableAdapter extends BaseAdapter {
	/**
	 * The highlighted row, shared by all instances; below 0 means none.
	 */
	public static int currentPosition = -1;

	protected LayoutInflater mInflater;
	protected Context mContext;
	protected DataTable mDatas;
	protected int mItemLayoutID;

	public CommonTableAdapter(Context context, DataTable mDatas, int itemLayoutID) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// The table is kept by reference; change its rows and call notifyDataSetChanged.
		this.mDatas = mDatas;
		this.mItemLayoutID = itemLayoutID;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.rows.size();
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
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutID, position);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	/**
	 * 填充值
	 *
	 * @param holder
	 * @param row
	 */
	public abstract void convert(ViewHolder holder, DataRow row);
}
