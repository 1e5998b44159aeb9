/*
 * Lists scanned box details, one row per WaveBoxDetailBean, showing the box code, the quantity and
 * a yes/no out-flag text. The list is held by reference, and a null one becomes empty. With isDesc
 * set, getItem maps positions back to front, so the list's last entry is drawn at the top. getView
 * goes through getItem for that mapping, while count and ids stay position-based.
 */
package com.hk.alsalia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk.alsalia.R;
import com.hk.alsalia.pojo.WaveBoxDetailBean;

import java.util.ArrayList;

/**
 * <p>
 * Title: 扫描箱信息展示数据适配器
 * </p>
 */
public class ScanWaveBoxAdapter extends BaseAdapter {
	Context context;
	ArrayList<WaveBoxDetailBean> list;
	boolean isDesc = false;

	public ScanWaveBoxAdapter(Context context, ArrayList<WaveBoxDetailBean> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<WaveBoxDetailBean>() : list;

	}

	public ScanWaveBoxAdapter(Context context, ArrayList<WaveBoxDetailBean> list, boolean isDesc) {
		this.context = context;
		this.list = list == null ? new ArrayList<WaveBoxDetailBean>() : list;
		this.isDesc = isDesc;
	}

	public int getCount() {
		return list.size();
	}

	public WaveBoxDetailBean getItem(int position) {
		if (isDesc) {
			// Example with 5 items: position 0 reads index 4 and position 4 reads index 0.
			return list.get(getCount() - 1 - position);
		} else {
			return list.get(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		WaveBoxDetailBean row = getItem(position);
		TextViewHolder tv;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.m3_i_scan_out_tran, null);
			tv = new TextViewHolder();
			tv.v1 = (TextView) convertView.findViewById(R.id.m3_i_scan_out_tran_code);
			tv.v2 = (TextView) convertView.findViewById(R.id.m3_i_scan_out_tran_mat);
			tv.v3 = (TextView) convertView.findViewById(R.id.m3_i_scan_out_tran_amount);
			convertView.setTag(tv);
		} else {
			tv = (TextViewHolder) convertView.getTag();
		}

		tv.v1.setText(row.BoxCode);
		// Concatenating with "" turns Qty into a String, so setText receives text whatever Qty's
		// type is.
		tv.v2.setText("" + row.Qty);
		// isOut picks one of two string resources, so the shown words follow the app's locale.
		if (row.isOut) {
			tv.v3.setText(context.getString(R.string.adapter_yes));
		} else {
			tv.v3.setText(context.getString(R.string.adapter_no));
		}

		return convertView;
	}
}
