/*
 * Lets the user scan movable storer codes into a list and then put all of them away onto one
 * scanned target storer with a single server call. onScanEnter sends the first field to
 * getDetailData, which drops case-insensitive duplicates, queries the code and appends the row to
 * dtMaster only when ExtentCode is "4". The second field goes to submitCheck, which accepts only a
 * target with StorerKind "2" and then calls doSubmit. doSubmit asks for confirmation and sends
 * quoted lists of IDs and codes, and success resets the screen through iniScanData. dtMaster is
 * the shared state; leaving while it holds rows needs confirmation.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.BaseTable3Adapter;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;

import java.util.ArrayList;

public class ScanStorerUp4RFIDActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * vStorerCode takes each scanned item code; vUpStorer takes the target storer code.
	 */
	EditText		vStorerCode, vUpStorer;
	ListView		vListScan;
	Button			btCancel;
	BaseTable3Adapter	adapter;
	/**
	 * Scanned rows pending submission; its size drives both the confirmation message and the leave
	 * prompt.
	 */
	DataTable		dtMaster;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.m3_scan_storer_up );
		vStorerCode = (EditText)findViewById( R.id.m3_scan_storer_up_StorerCode );
		vUpStorer = (EditText)findViewById( R.id.m3_scan_storer_up_UpStorer );
		vListScan = (ListView)findViewById( R.id.m3_scan_storer_up_list );
		btCancel = (Button)findViewById( R.id.m3_scan_storer_up_back );
		
		vListScan.setOnItemLongClickListener( this );
		btCancel.setOnClickListener( this );
		this.setTitle( "采购收货上架" );
		// The two fields registered here are the ones whose IDs onScanEnter switches on.
		readyScan( new EditText[] { vStorerCode, vUpStorer } );
		iniScanData();
	}

	/**
	 * Runs at creation and after a successful submit; the table is created and given columns once,
	 * then only cleared, while a fresh adapter is bound each time.
	 */
	private void iniScanData() {
		if( dtMaster != null )
			dtMaster.rows.clear();
		else {
			dtMaster = new DataTable();
			dtMaster.setColumns( new String[] { "StorerID", "StorerCode", "StorerName", "ParentStorerCode" } );
		}
		adapter = new BaseTable3Adapter( this, dtMaster, new String[] { "StorerCode", "StorerName", "ParentStorerCode"} );
		vListScan.setAdapter( adapter );
		vStorerCode.setText( "" );
		vUpStorer.setText( "" );
		vStorerCode.requestFocus();
	}

	/**
	 * The beep plays before any check, so a rejected duplicate beeps and then sounds the error.
	 */
	private void getDetailData() {
		playBeep();
		final String storerCode = this.getStr( vStorerCode );
		// 查重
		for( DataRow row : dtMaster.rows )
			if( storerCode.equalsIgnoreCase( row.get( "StorerCode" ) ) ) {
				this.showDialogWithErrorSound( "储位[" + storerCode + "]已经存在!" );
				return;
			}

		TaskGetTableByLabel task = new TaskGetTableByLabel( this, "MoveStorerQuery4StorerUp4RFID", new String[] { Comm.CompanyID, getUserID(), getStockID(), storerCode }, false ) {

			@Override
			public void onTaskSuccessAndHaveData( DataTable table ) {
				// Only the first returned row is used; any further rows are ignored.
				DataRow drStorer = table.rows.get( 0 );
				String storerID = drStorer.get( "StorerID" ), storerCode = drStorer.get( "StorerCode" ), storerName = drStorer.get( "StorerName" ), parentStorerCode = drStorer.get( "ParentStorerCode" );
				String extentCode = drStorer.get( "ExtentCode" );
				if( "4".equals( extentCode ) ) {// 只能扫描移动储位
					// Values must follow the setColumns order; the stored code is the server's,
					// not the typed text.
					dtMaster.addRow( new String[] { storerID, storerCode, storerName, parentStorerCode } );
					adapter.notifyDataSetChanged();
				} else {
					toastLong( "储位[" + storerCode + "]不是移动储位!" );
					BaseActivity.playStop();
				}
			};

			// 成功, 但是没有数据
			@Override
			protected void onTaskFailOrNoData( boolean isNoData, String msg ) {
				// With no data and no server text a default message is shown; real failures go to
				// the base handling.
				if( isNoData ) {
					if( ScanStorerUp4RFIDActivity.this.isNull( msg ) ) msg = "储位代码不存在";
					ScanStorerUp4RFIDActivity.this.showDialogWithStopSound( msg );
				} else
					super.onTaskFailOrNoData( isNoData, msg );
			}
		};
		task.execute();
	}

	/**
	 * An empty target field returns silently, with no beep and no query.
	 */
	private void submitCheck() {
		if( isNull( vUpStorer ) ) return;

		playBeep();
		TaskGetTableByLabel task = new TaskGetTableByLabel( this, "StorerQueryByCode", new String[] { Comm.CompanyID, getUserID(), getStockID(), getStr( vUpStorer )}, false ) {

			@Override
			public void onTaskSuccessAndHaveData( DataTable table ) {
				DataRow drStorer = table.rows.get( 0 );
				String storerID = drStorer.get( "StorerID" ), storerCode = drStorer.get( "StorerCode" ), storerKind = drStorer.get( "StorerKind" );
				// Any StorerKind other than "2" only shows a message, so nothing is submitted.
				if( "2".equals( storerKind ) ) doSubmit( storerID );// 存储储位才能上架
				else showDialogOK( "不能上架到储位[" + storerCode + "],它不是存储储位!" );
			};

			// 成功, 但是没有数据
			@Override
			protected void onTaskFailOrNoData( boolean isNoData, String msg ) {
				if( isNoData ) {
					if( ScanStorerUp4RFIDActivity.this.isNull( msg ) ) msg = "储位代码不存在";
					ScanStorerUp4RFIDActivity.this.showDialogWithStopSound( msg );
				} else
					super.onTaskFailOrNoData( isNoData, msg );
			}
		};
		task.execute();
	}

	/**
	 * Rechecks the target field, since it may have been cleared after the lookup; with an empty
	 * dtMaster nothing happens and no message is shown.
	 */
	private void doSubmit( final String upStorerID ) {
		if( isNull( vUpStorer ) ) {
			showDialogWithStopSound( "上架储位不能为空!" );
			return;
		}

		if( !DataTable.isNull( dtMaster ) ) {
		
			StringBuffer _storerIDList = new StringBuffer();
			StringBuffer _storerCodeList = new StringBuffer();
			for( DataRow dr : dtMaster.rows ) {
				// Each value gets a leading comma and single quotes; IDs 11 and 12 build
				// ",'11','12'".
				_storerIDList.append( ",'" ).append( dr.get( "StorerID" ) ).append( "'" );
				_storerCodeList.append( ",'" ).append( dr.get( "StorerCode" ) ).append( "'" );
			}

			// Removing the first character drops the leading comma, giving "'11','12'".
			_storerIDList.deleteCharAt( 0 );
			_storerCodeList.deleteCharAt( 0 );
			final String storerIDList = _storerIDList.toString();
			final String storerCodeList = _storerCodeList.toString();

			String msg = "胶框数量: " + dtMaster.rows.size() + "\n上架位置: " + vUpStorer.getText();

			HKDialog2 dialog = new HKDialog2( this, msg ) {
				@Override
				protected void onBtnOKClick() {// 确定继续
					// Arguments go in order company, personnel, stock, target ID, ID list, code
					// list.
					TaskExcuteByLabel2 task = new TaskExcuteByLabel2( ScanStorerUp4RFIDActivity.this, "RemovableStorerUp4RFID", new String[] {
							getCompanyID(), getPersonnelID(), getStockID(), upStorerID, storerIDList, storerCodeList
					} ) {

						// doSumit: 成功
						@Override
						public void onTaskSuccess( boolean isAsk, String msg, ArrayList<String> msgList ) {
							// Only success clears the list; no failure override exists here, so
							// failed submits keep the scans.
							iniScanData();// 重置数据
						}
					};
					task.execute();
				}
			};
			dialog.show();
		}
	}

	/**
	 * Returns the scanned row count and changes nothing.
	 */
	private int refreshTitleQty() {
		return dtMaster.rows.size();
	}

	/**
	 * Asks for confirmation only when rows are pending; otherwise finishes at once.
	 */
	private void backSure() {
		if( refreshTitleQty() > 0 ) {
			HKDialog2 dialog = new HKDialog2( this, "还有数量没有确认, 确定返回吗?" ) {
				@Override
				protected void onBtnOKClick() {
					finish();
				}
			};
			dialog.show();
		} else
			this.finish();
	}
	// ===========================================================================================
	// event
	// ===========================================================================================
	@Override
	protected void onScanEnter( int resID, String code ) {
		// The code argument is not used; each handler reads its field directly.
		switch( resID ) {
			case R.id.m3_scan_storer_up_StorerCode:
				getDetailData();
				break;
			case R.id.m3_scan_storer_up_UpStorer:
				submitCheck();
				break;
		}
	}

	@Override
	public void onClick( View v ) {
		switch( v.getId() ) {
			case R.id.m3_scan_storer_up_back:
				backSure();
				break;
		}
	}

	@Override
	public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
		// Returning false leaves long clicks unconsumed.
		return false;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		switch( keyCode ) {
			case KeyEvent.KEYCODE_BACK:
				// With pending rows the key is consumed after the prompt; an empty list falls
				// through to default and the normal back handling.
				if( refreshTitleQty() > 0 ) {
					backSure();
					return true;
				}
			default:
				return super.onKeyDown( keyCode, event );
		}
	}
}
