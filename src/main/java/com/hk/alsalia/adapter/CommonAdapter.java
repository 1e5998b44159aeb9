/*
 * Generic list adapter: getView obtains a CommViewHolder for the row through CommViewHolder.get,
 * hands it with the row's item to the subclass's convert, and returns the holder's view.
 * Subclasses only implement convert.
 */
package com.hk.alsalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器
 * 
 * @param <T>
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected Context mContext;
	/**
	 * Kept by reference, not copied, so a caller can change this list and then call
	 * notifyDataSetChanged to redraw; a null list makes getCount throw.
	 */
	protected List<T> mDatas;
	protected int mItemLayoutID;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutID) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
		this.mItemLayoutID = itemLayoutID;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 初始化ViewHolder
		CommViewHolder viewHolder = getViewHolder(position, convertView, parent);
		// convert runs on every call, recycled views included, so it has to set every field it
		// shows.
		convert(viewHolder, getItem(position));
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
	 */
	public abstract void convert(CommViewHolder helper, T item);

}
