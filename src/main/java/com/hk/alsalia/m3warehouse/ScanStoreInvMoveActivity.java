/*
 * Moves the materials held at one store location to another, at the quantities the server lists
 * for the source location. Scanning the source code asks the server to check it and return an ID,
 * then loads that location's materials into the list. Scanning the target code resolves a second
 * ID the same way. currentScanAt decides which field a hardware scan fills; focus changes set it,
 * and so does a successful source lookup. Submit builds one row per listed material, asks for
 * confirmation with the total quantity, sends all rows in one call, and resets the screen on
 * success.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScanActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.m3adapter.ScanBaseAdapter;
import com.hk.alsalia.pojo.M3MatSize;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 储位库存移动
 */
public class ScanStoreInvMoveActivity extends BaseScanActivity implements View.OnClickListener {
	EditText vStoreOut,vStoreIn;//输入框
	ListView vListScan;//形号汇总数据列表
	Button btCancel,btSubmit,btRestart;

	ScanBaseAdapter adapterScan;
	protected ArrayList<M3MatSize> listScan;//扫描归档数据列表

	TaskSubmitTableByLabel taskSubmit;//提交归档taks
	/**
	 * Both IDs stay empty until the server check for that field succeeds, and doSubmit refuses to
	 * continue while either is empty.
	 */
	private String storeOutID="",storeInID="";//储位码对应的ID

    /**
     * 0 sends scans from onBarcodeRead into vStoreOut and 1 sends them into vStoreIn.
     */
    int currentScanAt = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3_scan_store_inv_move);

		vStoreOut=(EditText)findViewById(R.id.m3_scan_store_inv_move_store_out);
		vStoreIn=(EditText)findViewById(R.id.m3_scan_store_inv_move_store_in);
		vListScan=(ListView)findViewById(R.id.m3_scan_store_inv_move_list);

		btCancel = (Button) findViewById(R.id.m3_scan_store_inv_move_back);
		btSubmit = (Button) findViewById(R.id.m3_scan_store_inv_move_submit);
		btRestart=(Button)findViewById(R.id.m3_scan_store_inv_move_restart);
		arr4Focus = new EditText[] { vStoreOut,vStoreIn};

		btCancel.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btRestart.setOnClickListener(this);

        vStoreOut.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             }

                                             @Override
                                             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 // A code is complete only once a newline arrives.
                                                 // "A01\n" gives index 3, so the code is cleaned and
                                                 // looked up. A newline alone gives index 0 and
                                                 // clears the field. Text without a newline triggers
                                                 // nothing.
                                                 int enterIndex = s.toString().indexOf('\n');
                                                 if (enterIndex > 0) {
                                                     String str = editableToBarcode(s);
                                                     vStoreOut.setText(str);
                                                     // Selecting the whole code makes the next scan or
                                                     // keystroke replace it instead of appending to it.
                                                     vStoreOut.setSelection(0, str.length());
                                                     // The lookup reads the field's text, so it has to
                                                     // run after setText has stored the cleaned code.
                                                     getStoreOutID();
                                                 } else if (enterIndex == 0) {
                                                     vStoreOut.setText("");
                                                 }
                                             }
                                         }
        );
        vStoreOut.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    vStoreOut.setSelection(0,vStoreOut.length());
                    // Focusing the source field by hand makes the next hardware scan land there
                    // again.
                    currentScanAt=0;
                }
            }
        });

        vStoreIn.addTextChangedListener(new TextWatcher() {
                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             }

                                             @Override
                                             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 int enterIndex = s.toString().indexOf('\n');
                                                 if (enterIndex > 0) {
                                                     String str = editableToBarcode(s);
                                                     vStoreIn.setText(str);
                                                     vStoreIn.setSelection(0, str.length());
                                                     getStoreInID();
                                                 } else if (enterIndex == 0) {
                                                     vStoreIn.setText("");
                                                 }
                                             }
                                         }
        );
        vStoreIn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    vStoreIn.setSelection(0,vStoreIn.length());
                    // Focusing the target field sends later hardware scans to it.
                    currentScanAt=1;
                }
            }
        });
		setTitle("储位调整:储位库存移动");
		iniScanData();
		readyScan();
	}

	/**
	 * 初始化扫描信息
	 */
	private void iniScanData() {
		// The list is emptied and the adapter notified before the references are dropped, so the
		// ListView, which still holds the old adapter, shows no rows.
		if(listScan!=null)listScan.clear();
		if(adapterScan!=null)adapterScan.notifyDataSetChanged();
		listScan=null;
		adapterScan=null;
		vStoreOut.setText("");
		vStoreOut.requestFocus();

		vStoreIn.setText("");
		storeOutID="";
		storeInID="";
		currentScanAt=0;
	}

    /**
     * 获取储位码转换后的ID
     */
	private void getStoreOutID() {
		// On success the server's message text is the location ID, so msg is stored as storeOutID.
		TaskExcuteByLabel task=new TaskExcuteByLabel(this,"WMS_StoreDown_CheckStoreCodeGetStoreID"
		, new String[]{getCompanyID(),getPersonnelID(),getStockID(),getStr(vStoreOut)}){

			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if(isOk)
				{
					storeOutID = msg;
                    // After a valid source, later scans go to the target field; getListMat moves
                    // focus there once it has data.
                    currentScanAt=1;
					playBeep();
					getListMat();
				}
				else
				{
					toastLong(msg);
					playError();
					// Dropping the list makes doSubmit return at its first check until a source
					// location loads its materials.
					listScan=null;
					vListScan.setAdapter(null);
					vStoreOut.requestFocus();
				}
			}
			
		};
		
		task.execute();
	}
	
	/**
	 * 获取转入储位码对应的ID
	 */
	private void getStoreInID() {
		TaskExcuteByLabel task=new TaskExcuteByLabel(this,"WMS_StoreUp_CheckStoreCodeGetStoreID"
		, new String[]{getCompanyID(),getPersonnelID(),getStockID(),getStr(vStoreIn)}){

			@Override
			public void onTaskOver(boolean isOk, boolean isAsk, String msg) {
				if(isOk)
				{
					storeInID = msg;
					playBeep();
				}
				else
				{
					// Clearing the ID on failure makes doSubmit reject the move with the "cannot
					// be empty" dialog.
					storeInID = "";
					vStoreIn.requestFocus();
					toastLong(msg);
					playError();
				}
			}
			
		};
		
		task.execute();
	}

	/**
	 * 获取储位中物料
	 */
	private void getListMat() {
		// Materials are fetched by the source code text typed in the field, not by the resolved
		// storeOutID.
		TaskGetTableByLabel task = new TaskGetTableByLabel(this, "WMS_StoreInvMove_GetDetail", new String[] {
                Comm.CompanyID,  getPersonnelID(), getUserID(), getStockID(),getStr(vStoreOut)},false) {

			@Override
			public void onTaskSuccessAndHaveData(DataTable table) {
				listScan = new ArrayList<M3MatSize>();
				for (DataRow dr : table.getRows()) {
					M3MatSize mat = new M3MatSize();

					// CompanyID,OperType,Barcode,SizeID,Qty
					mat.CompanyID = dr.get("CompanyID");
					mat.OperType=dr.get("OperType");
					mat.Barcode = dr.get("BarCode");
					mat.MaterialID=dr.get("MaterialID");
					mat.MaterialCode=dr.get("MaterialCode");
					mat.MaterialShortName=dr.get("MaterialShortName");
					mat.SizeID = dr.get("SizeID");
					mat.SizeName = dr.get("SizeName");
					// QtyDiff, the quantity that doSubmit sends, starts equal to the stored
					// quantity, so the whole listed amount is moved.
					mat.QtyDiff = Util.toInt(dr.get("Qty"));
					mat.Qty=mat.QtyDiff;

					listScan.add(mat);
				}
				adapterScan = new ScanBaseAdapter(ScanStoreInvMoveActivity.this, listScan);
				vListScan.setAdapter(adapterScan);
                vStoreIn.requestFocus();
			}

			@Override
			protected void onTaskFailOrNoData(boolean isNoData, String msg) {
                vStoreOut.requestFocus();
				// With no rows the list is null, so a submit attempt ends silently.
				listScan = null;
				vListScan.setAdapter(null);
                BaseActivity.playStop();

			}

		};
		task.execute();
	}

	/**
	 * A hardware scan only fills the field that currentScanAt selects.
	 */
	protected void onBarcodeRead(String code) {
        if (currentScanAt==0)
        {
            vStoreOut.setText(code);
        }
        else
            vStoreIn.setText(code);

	}

	/**
	 * No per-barcode counting happens here; the list comes only from the server.
	 */
	@Override
	protected void addCode(String barcode, int qty) {

	}

	/**
	 * 提交储位库存移动
	 */
	private void doSubmit() {
		// Without a loaded material list there is nothing to move, so this returns without a
		// message.
		if (isNull(listScan)) return;
		if (isNull(storeOutID) || isNull(storeInID))
		{
			showDialogWithStopSound("转出储位或转入储位不能为空!");
			return;
		}
		
		// The IDs are compared without regard to case, so "ab" and "AB" count as the same
		// location.
		if(storeOutID.equalsIgnoreCase(storeInID))
		{
			showDialogWithStopSound("转出储位不能跟转入储位相同!");
			return;
		}
		JSONArray jsonArray4Submit = new JSONArray();
		int qtyALL=0;
		for (M3MatSize obj : listScan) {
			// Each row is positional: company, stock, personnel, user, OperType, source ID,
			// material ID, code, short name, size, quantity, target ID. The submit label reads the
			// values in this order.
			JSONArray arr2 = new JSONArray();
			arr2.put(Comm.CompanyID);
			arr2.put(getStockID());
			arr2.put(getPersonnelID());
			arr2.put(getUserID());
			arr2.put(obj.OperType);
			arr2.put(storeOutID);
			arr2.put(obj.MaterialID);
			arr2.put(obj.MaterialCode);
			arr2.put(obj.MaterialShortName);
			arr2.put(obj.SizeID);
			arr2.put(obj.QtyDiff);
			arr2.put(storeInID);
			qtyALL += obj.QtyDiff;

			jsonArray4Submit.put(arr2);
		}

		// An empty list yields zero rows and is stopped here.
		if (jsonArray4Submit.length() <= 0) {
			showDialogWithStopSound("没有扫描任何条码!");
			return;
		}
		// Only the total is checked. Rows of 3 and -3 sum to 0 and are rejected, while 5 and -2
		// pass with a total of 3.
		if(qtyALL<=0)
		{
			showDialogWithStopSound("移动数量不能为:"+0+"!");
			return ;
		}
		HKDialog2 dialog = new HKDialog2(this, "移动合计数量:"+qtyALL) {
			
			@Override
			protected void onBtnOKClick() {
				
				// A task is built only when none is pending, and onTaskOver sets the field back to
				// null, so the next confirmation builds a fresh one. The rows are the ones
				// captured when the dialog was created.
				if(taskSubmit==null)
				{					
					taskSubmit=new TaskSubmitTableByLabel(ScanStoreInvMoveActivity.this,
							"WMS_UpdateStorerMove", jsonArray4Submit) {
						
						@Override
						public void onTaskOver(boolean isOk, String msg) {
							if(isOk){
								toast("提交成功");
								// After a successful submit the screen resets for the next move,
								// with focus back on the source field.
								iniScanData();
							}
							else
							
								showDialogOK(msg);
							
							taskSubmit=null;
						}
						
					};
				}
				taskSubmit.execute();
				
			}
		};		
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m3_scan_store_inv_move_back:
			finish();
			break;
		case R.id.m3_scan_store_inv_move_submit:
			doSubmit();
			break;
		case R.id.m3_scan_store_inv_move_restart:
			iniScanData();
			break;
		default:
			break;
		}
		
	}
}
