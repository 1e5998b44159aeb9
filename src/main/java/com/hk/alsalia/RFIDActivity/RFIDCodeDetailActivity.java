/*
 * Shows a list of RFID tags handed over in the intent, colours scanned tags green and unscanned
 * ones white, and lets the user delete unscanned tags after a confirmation dialog. onCreate calls
 * initData first, which reads the extras and fills showList through showOrHide(true). Only then
 * does it call initAdapter, which wraps that same showList; swapping the two calls would hand the
 * adapter a null list. list is the full set and showList is the filtered subset on screen, and
 * each deletion is applied to both. The OK button returns the edited list to the caller only when
 * deleting is enabled.
 */
package com.hk.alsalia.RFIDActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommViewHolder;
import com.hk.alsalia.adapter.CommonAdapter;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.pojo.RFIDCode;

import java.util.ArrayList;

/**
 * RFID标签管理页
 */
public class RFIDCodeDetailActivity extends BaseActivity {

	/**
	 * Full tag list from the "tagList" extra; it has to be present, since showOrHide iterates it
	 * without a null check.
	 */
	private ArrayList<RFIDCode> list;
	private CommonAdapter<RFIDCode> commonAdapter;
	private String index;
	private boolean isDel = true;// 是否支持删除
	private Button btn_Ok;
	private Button btn_SH;

	private ListView list_rfidCode;
	private boolean OnlyShowRFID = false;
	private boolean Query = false;
	private TextView txt_title, txt_title_RFID;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rfidcode_detail);
		setTitle(getStr(R.string.m3_scan_scanRFID));
		initData();
		initAdapter();
	}

	private void initData() {
		list = (ArrayList<RFIDCode>) getIntent().getSerializableExtra("tagList");// 传递过来的需要显示的列表
		isDel = getIntent().getBooleanExtra("isDel", true);
		Query = getIntent().getBooleanExtra("Query", false);
		OnlyShowRFID = getIntent().getBooleanExtra("OnlyShowRFID", false);
		// Runs before initAdapter, so commonAdapter is still null here and only showList gets
		// built.
		showOrHide(true);
		index = getIntent().getStringExtra("index");
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title_RFID = (TextView) findViewById(R.id.txt_title_RFID);
		if (Query)
		{
			txt_title.setText(getResources().getText(R.string.m6_other_Storer));
		}
		// Checked after Query, so when both flags are set the title ends up empty.
		if(OnlyShowRFID)
		{
			txt_title.setText("");
		}
		btn_Ok = (Button) findViewById(R.id.btn_Ok);
		btn_Ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With deleting disabled the activity finishes without setResult, so the caller
				// gets the default result and no list.
				if (isDel) {
					Intent intent = new Intent();
					intent.putExtra("index", index);
					intent.putExtra("tagList", list);
					// Result code 1 carries back the received index unchanged, together with list,
					// which may have lost deleted entries.
					RFIDCodeDetailActivity.this.setResult(1, intent);
				}
				RFIDCodeDetailActivity.this.finish();
			}
		});
		btn_SH = (Button) findViewById(R.id.btn_SH);
		btn_SH.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current label decides the next mode: "显示" switches to unscanned-only and
				// relabels the button "隐藏"; any other label restores the full list.
				if (btn_SH.getText().equals("显示")) {
					btn_SH.setText("隐藏");
					showOrHide(false);
				} else {
					btn_SH.setText("显示");
					showOrHide(true);
				}
			}
		});
		if (isDel)						//判断已扫描和未扫描
			btn_SH.setVisibility(View.VISIBLE);
		else
			btn_SH.setVisibility(View.GONE);
	}

	/**
	 * 筛选扫描标记
	 * @param isShowAll
	 * true:显示全部，false:只显示未扫描信息
	 */
	private void showOrHide(boolean isShowAll) {
		// Created on the first call, which comes from initData before the adapter exists.
		if(showList==null)
			showList = new ArrayList<RFIDCode>();
		showList.clear();
		if (isShowAll) {
			for (RFIDCode entity : list) {
				// 如果不是扫描做的全部标签列表，那么就是看已扫描做的，所以全部已扫描
				if (!isDel) {
					// With deleting disabled every tag is marked scanned on the shared RFIDCode
					// objects themselves, so all rows render green without a delete icon.
					entity.setIsScan("1");
					showList.add(entity);
				}else{
					showList.add(entity);
				}
			}
		}else{
			for (RFIDCode entity : list) {
				// Any scan flag other than "1" counts as not yet scanned.
				if (!"1".equals(entity.getIsScan())) {
					showList.add(entity);
				}
			}
		}
		// Null on the first call from initData; later calls refresh the rows already bound to
		// showList.
		if(commonAdapter!=null)
			commonAdapter.notifyDataSetChanged();
	}

	/**
	 * Subset of list currently shown; the adapter holds this same object, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private ArrayList<RFIDCode> showList;
	private void initAdapter() {
		list_rfidCode = (ListView) findViewById(R.id.list_rfidCode);
		commonAdapter = new CommonAdapter<RFIDCode>(this, showList, R.layout.list_rfidcode_item) {
					
			@Override
			public void convert(CommViewHolder holder, final RFIDCode item) {
				LinearLayout bg = (LinearLayout) holder.getConvertView()
						.findViewById(R.id.layout_bg);
				TextView txt_tagId = (TextView) holder.getConvertView()
						.findViewById(R.id.txt_tagId);
				TextView txt_boxCode = (TextView) holder.getConvertView()
						.findViewById(R.id.txt_boxCode);
				ImageView img_delete = (ImageView) holder.getConvertView()
						.findViewById(R.id.img_delete);
				// A null scan flag is read as "0", so it counts as unscanned and gets the delete
				// icon.
				if ((item.getIsScan()==null?"0":item.getIsScan()).equals("1")) {
					bg.setBackgroundColor(RFIDCodeDetailActivity.this
							.getResources().getColor(R.color.green));
					img_delete.setVisibility(View.GONE);
				} else {
					bg.setBackgroundColor(RFIDCodeDetailActivity.this
							.getResources().getColor(R.color.white));
					img_delete.setVisibility(View.VISIBLE);
				}

				txt_tagId.setText(item.getTagID());
				// In RFID-only mode the box code is blanked, which also clears text left over from
				// a recycled row.
				if(!OnlyShowRFID){
					txt_boxCode.setText(item.getBoxCode());
				} else {
					txt_boxCode.setText("");
				}
				img_delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						HKDialog1 dialog = new HKDialog1(
								RFIDCodeDetailActivity.this, "是否删除？") {
							protected void btnOKClick() {
								super.btnOKClick();
								// Removed from both lists because showList is a separate list
								// sharing the same objects: removing only from showList would keep
								// the tag in the returned list, and removing only from list would
								// leave it on screen.
								list.remove(item);
								showList.remove(item);
								commonAdapter.notifyDataSetChanged();
							};
						};
						dialog.show();
					}
				});
			}

		};
		list_rfidCode.setAdapter(commonAdapter);
	}
}
