/*
 * Builds a stock transfer out of one storer: it loads the storer's material rows from the server,
 * lets the operator raise or lower each row's quantity by scanning or long-pressing, and submits
 * the rows whose quantity is positive. Intent extras give the storer code and barcode; doQuery
 * fills listScan and the adapter. Every change passes through the three addCode overloads, which
 * filter rows by barcode, pick one row and check the new quantity. A successful submit clears the
 * list and queries again, and leaving with a pending quantity asks for confirmation first.
 */
package com.hk.alsalia.m3warehouse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.HKPopupMenu;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.TaskSubmitTableByLabel;
import com.hk.alsalia.m3adapter.ScanBase21Adapter;
import com.hk.alsalia.pojo.M3MatSize;
import com.hk.alsalia.pojo.MaterialSize;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * 云仓库存转移
 */
public class StorerMatActivity extends BaseScan2Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

  @BindView(R.id.m3_storer_mat_stocercode)
  TextView vStorerCode;
  @BindView(R.id.m3_StorerMat_BarCode)
  EditText vBarCode;
  @BindView(R.id.m3_storeMat_List)
  ListView listView;
  @BindView(R.id.m3_scan_store_mat_title_qty)
  TextView vTitleQty;

  ScanBase21Adapter mAdapter;
  /**
   * Rows loaded by doQuery; addCode changes each row's Qty, reFreshTitleQty sums it, and
   * downStorer submits it.
   */
  ArrayList<M3MatSize> listScan;
  String StorerCode;//云仓ID
  String barCode;//唯一码

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.m3_storer_matinfo);
    ButterKnife.bind(this);

    listView.setOnItemLongClickListener(this);
    setTitle(getString(R.string.m3_sma_MatList));
    init();
    readyScan(vBarCode);//准备扫描
  }

  private void init() {
    getStorerCodeFromIntent();
    vStorerCode.setText(getString(R.string.m3_sma_storerCode) + StorerCode);
    doQuery();
  }

  /**
   * 获取传过来的云仓barcode参数
   */
  private void getStorerCodeFromIntent() {
    // The launching intent must carry extras with BarCode and StorerCode; without an extras
    // bundle, bundle is null and the next line throws.
    Bundle bundle = getIntent().getExtras();
    barCode = bundle.getString("BarCode");
    StorerCode = bundle.getString("StorerCode");
  }

  private void doQuery() {
    // Clears the old rows before the query for company, stock, storer code and barcode runs; a new
    // adapter is built when the rows arrive.
    listView.setAdapter(null);
    //从服务获取数据
    new TaskGetTableByLabel(this, "WMS_GetStorerMatInfo", new String[]{Comm.CompanyID, Comm.StockID, StorerCode, barCode}, false){

      @Override
      public void onTaskSuccessAndHaveData(DataTable dt) {
        if (dt == null) {
          toast(getString(R.string.base_noQueryData));
        }
        //使用Scan21adapter来显示数据
        listScan=M3MatSize.createList(dt);
        mAdapter = new ScanBase21Adapter(StorerMatActivity.this, listScan);
        listView.setAdapter(mAdapter);
      }
    }.execute();
  }

  /**
   * 添加单据检查
   * @param barcode 用户输入的物料条码
   * @param qty 用户选择的数量
   */
  private void addCode(final String barcode, final int qty) {
    // Scans call this with qty 1; a long-press calls it with the number entered in the dialog,
    // which may be negative.
    if (barcode == null) return;
    if (isNull(listScan)) {
      toast(getString(R.string.m3_sma_noMat));
      return;
    }
    //获取有效的物料列表
    ArrayList<M3MatSize> matList = new ArrayList<>();
    // Matching ignores case, so a scan of ab12 selects a row with Barcode AB12; several size rows
    // can share one barcode and all of them are kept.
    for (M3MatSize size : listScan) {
      if(size.Barcode.equalsIgnoreCase(barcode)){
        matList.add(size);
      }
    }
    //继续添加
    addCode(matList,qty);
  }

  /**
   * 添加单据检查
   * @param matList 前面筛选好的物料列表
   */
  private void addCode(final ArrayList<M3MatSize> matList,final int qty) {
    // No matching row means the barcode is not in this storer's list, so nothing changes.
    if (matList == null || isNull(matList)){
      playError();
      toast(getString(R.string.m3_sma_noMatInStorer));
      return;
    }
    // With more than one match, the popup lists each row as short name plus [size] in matList
    // order, so the clicked position picks the same row; qty is carried into the callback.
    if (matList.size() > 1) {
      ArrayList<String> matCodeList = new ArrayList<>();
      for (MaterialSize size : matList) {
        matCodeList.add(size.MaterialShortName + "[" + size.SizeName + "]");
      }
      //弹出菜单选择物料
      HKPopupMenu pop = new HKPopupMenu(this, matCodeList) {
        @Override
        public void onItemClick(int poisition) {
          M3MatSize matWaitCfm = matList.get(poisition);
          addCode(matWaitCfm, qty);
          dismiss();
        }
      };
      playError();
      pop.show();
    } else {
      M3MatSize matWaitCfm = matList.get(0);
      addCode(matWaitCfm, qty);
    }
  }


  /**
   * 对即将添加的物料进行检查
   * @param M3MatSize 数据库表中存在的物料数据
   * @param qty 用户选择的数量
   */
  private void addCode(M3MatSize M3MatSize, int qty) {
    //物料为空
    if (M3MatSize == null) {
      playError();
      toastLong(getString(R.string.base_barcodeError1));
      return;
    }
    //库存不足
    if (M3MatSize.QtyDiff - M3MatSize.Qty < 0) {
      // Together with the next two checks this keeps Qty between 0 and QtyDiff: with QtyDiff 5 and
      // Qty 3, qty 1 passes and gives Qty 4; qty 3 fails the second check because 5-3=2 is less
      // than 3; qty -4 fails the third because 3-4 is below 0.
      playError();
      toastLong(getString(R.string.base_haveNoStock));
      return;
    }
    //输入数量过大
    if(M3MatSize.QtyDiff - M3MatSize.Qty < qty){
      playError();
      toastLong(getString(R.string.base_qtyCannotlg)+M3MatSize.QtyDiff);
      return;
    }
    //数量不能小于0
    if(M3MatSize.Qty + qty < 0){
      playError();
      toastLong(getStr(R.string.m3_msg_QtyDeficiency));
      return;
    }
    playBeep();
    M3MatSize.Qty += qty;
    M3MatSize.time = new Date().getTime();

    // Moving the changed row to index 0 and selecting it keeps the last changed item at the top of
    // the list.
    listScan.remove(M3MatSize);
    listScan.add(0, M3MatSize);
    listView.setSelection(0);//移动到第一个
    reFreshTitleQty();
    //告知ADAPTER数据发生了变化
    mAdapter.notifyDataSetChanged();
  }

  /**
   * 下配后清空
   */
  private void clearScanData() {
    //扫描清空
    if (listScan != null) {
      // The list is emptied in place, so reFreshTitleQty and downStorer see nothing until doQuery
      // reloads it.
      listScan.clear();
    }
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
    }
    vTitleQty.setText("");
    vBarCode.setText("");
  }

  /**
   * 更新标题的实际数量
   */
  private int reFreshTitleQty() {
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
    }
    // An empty or null list gives 0; the returned total decides whether backCheck and the back key
    // ask before leaving.
    int qtyAll = 0;
    if (isNull(listScan)) {
    } else {
      for (M3MatSize size : listScan) {
        qtyAll += size.Qty;
      }
    }
    vTitleQty.setText("" + qtyAll);
    return qtyAll;
  }

  /**
   * 下配云仓
   */
  private void downStorer() {
    //计算上架数量
    int qtyAll = 0;
    //形成参数串
    JSONArray jList = new JSONArray();
    // Each row is a positional array, so the column order must match what WMS_UpdateStorerMove
    // reads. Rows with Qty 0 or less are skipped: rows with Qty 2, 0 and 3 send two rows and give
    // qtyAll 5.
    for (M3MatSize size : listScan) {
      if (size.Qty <= 0) {continue;}
      JSONArray row = new JSONArray();
      row.put(Comm.CompanyID);//CompanyID
      row.put(getStockID());//StockID
      row.put(getPersonnelID());
      row.put(getUserID());//UserID
      row.put("0");
      row.put(size.StorerID);//StorerID
      row.put(size.MaterialID);//MaterialID
      row.put(size.MaterialCode);//MaterialCode
      row.put(size.MaterialShortName);//MaterialName
      row.put(size.SizeID);//SizeID
      row.put(size.Qty);
      row.put("");
      // When ERP parameter WM0033 is "1", each row gets two more columns: the barcode and the
      // row's tagList serialized as JSON by Gson.
      if(Comm.getERPSysParam("WM0033").equals("1")){
        row.put(size.Barcode);//Barcode
        row.put(new Gson().toJson(size.tagList));
      }
      jList.put(row);
      qtyAll+=size.Qty;
    }
    // If no row has a positive quantity, a dialog is shown and nothing is sent.
    if(qtyAll<=0){
      showDialogWithStopSound(getString(R.string.m3_sma_shelfQtyIsZero));
      return;
    }
    doSumbitTask(jList,qtyAll);
  }


  /**
   * 提交任务
   * @param jaList 提交的数据
   */
  private void doSumbitTask(JSONArray jaList, final int qtyAll) {
    new TaskSubmitTableByLabel(this, "WMS_UpdateStorerMove",jaList) {
      @Override
      public void onTaskOver(boolean success, String msg) {
        // On failure the scanned rows stay in place, so the operator can submit again.
        if (!success) {
          showDialogOK(msg);
          return;
        }
        toast(getString(R.string.m3_sma_shelfAllQty) + qtyAll);
        clearScanData();
        doQuery();
        // clearScanData left the title empty; this shows 0 instead.
        vTitleQty.setText("0");//数量清空
      }
    }.execute();
  }

  /**
   * 检查退出,如果有扫描数量,进行提醒
   */
  private void backCheck() {
    int qtyAll = reFreshTitleQty();
    if (qtyAll > 0) {
      new HKDialog2(this, getString(R.string.base_ensureGiveUp)) {
        @Override
        protected void onBtnOKClick() {
          finish();
        }
      }.show();
    } else {
      finish();
    }
  }

  @Override
  protected void onScanEnter(int editId, String scanData, int scanType) {
    // Only scans into the barcode field count, and each scan adds 1 to the matched row.
    if (editId == R.id.m3_StorerMat_BarCode) {
      addCode(scanData, 1);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.m3_storermat_back:
        backCheck();
        break;
      case R.id.m3_storermat_down:
        downStorer();
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // The entered number goes back through addCode by barcode, so rows that share a barcode bring
    // up the choice popup again.
    final M3MatSize mat = listScan.get(position);
    new HKDialogInputNumDiff(this, mat.Qty) {
      @Override
      protected void onBtnOKClick(int qty) {
        //按输入的数量调整
        addCode(mat.Barcode,qty);
      }
    }.show();
    // Returning false leaves the long press unconsumed.
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // The back key is consumed only while the scanned total is above 0; otherwise the default
        // handling closes the screen.
        if (reFreshTitleQty() > 0) {
          backCheck();
          return true;
        } else {
          return super.onKeyDown(keyCode, event);
        }
      default:
        return super.onKeyDown(keyCode, event);
    }
  }
}
