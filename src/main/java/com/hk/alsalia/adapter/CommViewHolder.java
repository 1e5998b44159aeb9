package com.hk.alsalia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * 通用ViewHolder
 * Inflates the item layout once, keeps itself as the row's tag and caches the child views it
 * looks up. A recycled row gets the new position.
 */
public class CommViewHolder {
	protected final SparseArray<View> mViews;
	protected View mConvertView;
	protected int mPosition;

	protected CommViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mViews = new SparseArray<View>();
		this.mPosition = position;
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个ViewHolder对象
	 */
	public static CommViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null || !(convertView.getTag() instanceof CommViewHolder)) {
			return new CommViewHolder(context, parent, layoutId, position);
		}
		CommViewHolder holder = (CommViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * 通过控件的Id获取控件，没有则从布局中查找
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public CommViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * color is a colour value (e.g. Color.RED), not a resource id; 0 is transparent.
	 */
	public CommViewHolder setBackGroundColor(int color) {
		mConvertView.setBackgroundColor(color);
		return this;
	}

	public CommViewHolder setCheckBox(int viewId, boolean checked) {
		CompoundButton view = getView(viewId);
		view.setChecked(checked);
		return this;
	}
}
