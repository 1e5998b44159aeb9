/*
 * Holder type of CommonTableAdapter, which reuses CommViewHolder's inflation and view cache under
 * its own type.
 */
package com.hk.alsalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of CommonTableAdapter; the same as CommViewHolder.
 */
public class ViewHolder extends CommViewHolder {

	protected ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		super(context, parent, layoutId, position);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A tag that is a plain CommViewHolder rather than a ViewHolder is not reused: a new row
		// is inflated, so the cast below cannot fail.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}
}
