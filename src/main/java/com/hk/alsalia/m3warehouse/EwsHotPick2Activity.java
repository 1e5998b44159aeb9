/*
 * Drives a handheld picking screen for one pick work order whose number arrives as the "param0"
 * extra. onCreate loads the order's detail rows into a list, then the operator scans a storage
 * location (resolved to an ID by the server) and then barcodes, each scan adding one to that row's
 * picked count. When a row's picked count reaches its required quantity, the row is submitted.
 * After each successful submit, the location field reopens for the next location. Once every row
 * is complete, or on the finish button, the whole order is closed on the server.
 */
package com.hk.alsalia.m3warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.BaseScan2Activity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.CommonTableAdapter;
import com.hk.alsalia.adapter.ViewHolder;
import com.hk.alsalia.comm.Comm;
import com.hk.alsalia.comm.HKDialog1;
import com.hk.alsalia.comm.HKDialog2;
import com.hk.alsalia.comm.HKDialogInputNumDiff;
import com.hk.alsalia.comm.TaskExcuteByLabel;
import com.hk.alsalia.comm.TaskExcuteByLabel2;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class EwsHotPick2Activity extends BaseScan2Activity implements View.OnClickListener
{
    /**
     * Work order number, read from the launching intent; it is passed to every server call.
     */
    String WaveBillNo="";
    /**
     * Location ID returned by the server check in getStorerID; empty until a location scan
     * succeeds, and barcode scans are refused while it is empty.
     */
    String StorerID ="";
    /**
     * Barcode of the row last matched in addCode, set there before doSubmit runs so the submit
     * sends that barcode.
     */
    String BarCode ="";

    EditText vStorer;
    EditText vBarCode;
    ListView vListView;
    TextView vTitle;
    Button vCancel;
    Button vFinish;
    /**
     * Detail table from the server; the adapter is built on this same instance, so addCode's edits
     * to it show after a notify.
     */
    DataTable dt;
    CommonTableAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ews_hotpick2);
        Intent intent = getIntent();
        // getExtras() is used without a null check, so the launching intent has to carry extras.
        WaveBillNo=intent.getExtras().getString("param0");
        initMain();
        if(!isNull(WaveBillNo))
        {
            vTitle.setText("拣货工单号："+WaveBillNo);
        }
        // Both fields are registered for scanner input, which arrives in onScanEnter keyed by the
        // field's view ID.
        readyScan(new EditText[]{ vStorer,vBarCode});
        getDetail();
    }
    void initMain()
    {
        vTitle=(TextView)findViewById(R.id.ews_billno_title);
        vStorer=(EditText)findViewById(R.id.ews_hotpick_storer);
        vBarCode=(EditText)findViewById(R.id.ews_hotpick_barcode);
        vListView=(ListView)findViewById(R.id.ews_hotpick_listview);
        vCancel=(Button)findViewById(R.id.ews_hotpick_cancel);
        vFinish=(Button)findViewById(R.id.ews_hotpick_finish);
        vCancel.setOnClickListener(this);
        vFinish.setOnClickListener(this);
        // A long press lets the operator enter a quantity for one row instead of scanning it unit
        // by unit.
        vListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dt directly, which holds because the adapter shows dt's rows in
                // the same order, including after addCode moves a row to the top.
                DataRow dr=dt.getRows().get(position);
                String BarCode=dr.get("BarCode");
                // The dialog is built with the row's required Qty; the value entered goes to
                // addCode, which applies the same range checks as a scan.
                HKDialogInputNumDiff dialog=new HKDialogInputNumDiff(EwsHotPick2Activity.this,Util.toInt(dr.get("Qty"))) {
                    @Override
                    protected void onBtnOKClick(int val)
                    {
                        if(StorerID!=null&&!StorerID.equalsIgnoreCase(""))
                        {
                            addCode(BarCode,val);
                        }
                        else
                        {
                            toast("储位不能为空！");
                        }
                    }
                };
                dialog.show();
                // Returning false leaves the long press unconsumed, so a normal item click can
                // still follow.
                return false;
            }
        });
    }

    void getDetail()
    {
        // filter is an SQL fragment passed as the fourth parameter of the server query; at the
        // only call, from onCreate, StorerID is still empty, so no location filter is added.
        String filter="";
        if(StorerID.equalsIgnoreCase(""))
        {
            filter="";
        }
        else
        {
            filter="AND a.PickStorerID ='"+StorerID+"'";
        }
        TaskGetTableByLabel task4BillNo=new TaskGetTableByLabel(this,"EWMS_GetHotBillDetailList",new String[]{
                Comm.CompanyID,Comm.StockID,WaveBillNo,filter
        },false)
        {
            @Override
            public void onTaskSuccessAndHaveData(DataTable table)
            {
                dt=table;
                // The title shows the barcode of the first row; this callback only runs when the
                // table has data, so row 0 exists.
                vTitle.setText("拣货工单号："+WaveBillNo+"\r\n条码："+dt.getRows().get(0).get("BarCode"));

                adapter=new CommonTableAdapter(EwsHotPick2Activity.this,table,R.layout.m3_i_storer4check)
                {
                    @Override
                    public void convert(ViewHolder holder,DataRow item)
                    {
                        holder.setText(R.id.item_column1, item.get("StorerCode")+"\r\n"+item.get("BarCode"));
                        holder.setText(R.id.item_column2, item.get("PickQty")+"/"+item.get("Qty"));
                        int PickQty=Util.toInt(item.get("PickQty"));
                        int Qty=Util.toInt(item.get("Qty"));
                        // A row turns red once its picked count equals its required quantity, and
                        // white otherwise, so completed rows stand out.
                        if(PickQty==Qty)
                        {
                            holder.getConvertView().setBackgroundColor(getResources().getColor(R.color.red));
                        }
                        else
                        {
                            holder.getConvertView().setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    }
                };
                vListView.setAdapter(adapter);
            }
            @Override
            protected void onTaskFailOrNoData(boolean isNoData, String msg)
            {
                // If the load fails or returns no rows, the screen closes when the dialog is
                // confirmed, since there is nothing to pick.
                HKDialog1 dialog = new HKDialog1(EwsHotPick2Activity.this, msg)
                {
                    @Override
                    protected void btnOKClick()
                    {
                        finish();
                    }
                };
                dialog.show();
            }

        };
        task4BillNo.execute();
    }

    /**
     * Adds Qty to the picked count of the first row whose barcode and location both match the
     * current scan, case-insensitively. For example, with Qty 5 and PickQty 4, a scan makes it 5
     * and triggers doSubmit; a further scan gives 6, which is over 5, so it is rejected.
     */
    void addCode(String code,int Qty)
    {
        if(dt==null)
        {
            toast("拣货明细不能为空！");
        }
        else
        {
            if(dt.getRowsCount()!=0)
            {
                for(int i=0;i<dt.getRowsCount();i++)
                {
                    DataRow dr=dt.getRows().get(i);
                    if(dr.get("BarCode").equalsIgnoreCase(code)&&dr.get("PickStorerID").equalsIgnoreCase(StorerID))
                    {
                        System.out.println("当前扫描的位置："+i);
                        int PickQty=Util.toInt(dr.get("PickQty"));
                        int _Qty=Util.toInt(dr.get("Qty"));
                        if(PickQty+Qty>_Qty)
                        {
                            toast("已超出扫描数量！");
                            return ;
                        }
                        // This guard stops an entered amount from taking the picked count below
                        // zero.
                        if(PickQty+Qty<0){
                            toast("扫描数量不能小于0！");
                            return ;
                        }
                        playBeep();
                        // The field is set before doSubmit, which reads it when it builds its
                        // parameters.
                        BarCode=dr.get("BarCode");
                        PickQty+=Qty;
                        System.out.println("当前扫描的数量："+PickQty);
                        dr.set("PickQty",""+PickQty);

                        // move the scanned row to the top of the list
                        dt.getRows().remove(dr);
                        dt.getRows().add(0,dr);
                        adapter.notifyDataSetInvalidated();
                        // Only the step that brings a row to exactly its quantity submits it; the
                        // check above blocks any total beyond that.
                        if(PickQty==_Qty)
                        {
                            doSubmit(dr);
                        }
                        return;
                    }
                }

            }
            else
            {
                toast("拣货明细不能为空！");
                return;
            }
            // Reached only when no row matched both the barcode and the current location.
            playError();
            toast("条码不存在!");
        }
    }
    /**
     * Closes the whole work order on the server. It is called from doSubmit once every row is
     * complete, and from the finish button after confirmation.
     */
    void SubmitFinish()
    {
        TaskExcuteByLabel2 task=new TaskExcuteByLabel2(this,"EWS_FinishBillNo",new String[]{
                Comm.CompanyID,getStockID(),WaveBillNo,Comm.UserID,getPersonnelID()
        })
        {
            @Override
            public void onTaskSuccess(boolean isAsk,String msg,ArrayList<String> msgList)
            {
                toast("完成拣货！");
            }
            @Override
            public void onTaskFailed(String msg) {
                HKDialog1 dialog=new HKDialog1(EwsHotPick2Activity.this, msg)
                {
                    @Override
                    protected void btnOKClick()
                    {
                        dismiss();
                    }
                };
                dialog.show();
            }
        };
        task.execute();
    }
    /**
     * Checks a scanned location code on the server. On success the returned message is the
     * location ID. The location field is then locked, so later barcode scans apply to that
     * location until doSubmit reopens it.
     */
    void getStorerID(String StorerCode)
    {
        if(isNull(StorerCode))
        {
            toast( "储位不能为空！");
            return;
        }
        if(isNull(WaveBillNo))
        {
            toast( "拣货工单号不能为空！");
            return;
        }
        TaskExcuteByLabel task=new TaskExcuteByLabel(this,"WMS_StoreDown_CheckStoreCodeGetStoreID",new String[]{
                getCompanyID(),getPersonnelID(),getStockID(),StorerCode
        }) {
            @Override
            public void onTaskOver(boolean isOk, boolean isAsk, String msg)
            {
                if(isOk)
                {
                    BaseActivity.playBeep();
                    vStorer.setEnabled(false);
                    vBarCode.requestFocus();
                    StorerID=msg;
                }
                else
                {
                    vStorer.requestFocus();
                    toastLong(msg);
                    BaseActivity.playError();
                }
            }
        };
        task.execute();
    }
    /**
     * Sends one completed row to the server, using the current location ID and the BarCode field
     * set by addCode.
     */
    void doSubmit( final DataRow dr)
    {
        TaskExcuteByLabel2 task=new TaskExcuteByLabel2(this,"EWS_UpdateHotPickBillStatus",new String[]{
                Comm.CompanyID,WaveBillNo,StorerID,getStockID(),BarCode, Comm.UserID,getPersonnelID()
        }) {
            @Override
            public void onTaskSuccess(boolean isAsk,String msg,ArrayList<String> msgList) {
                toast("提交成功！");
                BaseActivity.playWin();
                System.out.println("*******************msg:"+msg);
                // Reopening the location field moves the operator to the next location after each
                // completed row.
                vStorer.setEnabled( true);
                vStorer.requestFocus();
                adapter.notifyDataSetInvalidated();

                // Returns as soon as any row still has Qty above PickQty; only when every row is
                // done is the order finished automatically.
                for(int i=0;i<dt.getRowsCount();i++)
                {
                    DataRow dr=dt.getRows().get(i);
                    if(Util.toInt(dr.get("Qty"))>Util.toInt(dr.get("PickQty")))
                    {
                        return;
                    }
                }
                SubmitFinish();

            }
            @Override
            public void onTaskFailed(String msg)
            {
                super.onTaskFailed(msg);
                // On failure the row's picked count is lowered by one and the list is redrawn.
                dr.set("PickQty", ""+(Util.toInt(dr.get("PickQty"))-1));
                adapter.notifyDataSetInvalidated();
            }
        };
        task.execute();
    }
    @Override
    protected void onScanEnter(int resID, String code)
    {
        switch (resID)
        {
            case R.id.ews_hotpick_storer:
                 getStorerID( code);
                break;
            case R.id.ews_hotpick_barcode:
                // A barcode scan counts as one unit and needs a location to be confirmed first.
                if(StorerID!=null&&!StorerID.equalsIgnoreCase(""))
                {
                    addCode(code,1);
                }
                else
                {
                    toast("储位不能为空！");
                }
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once if every row is complete, or if nothing was loaded;
        // otherwise it asks for confirmation before leaving mid-pick.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            boolean isFinish=true;
            // With dt null the loop is skipped and isFinish stays true.
            if(dt!=null)
            for(DataRow dr:dt.getRows())
            {
                int _PickQty=Util.toInt(dr.get("PickQty"));
                int _Qty=Util.toInt(dr.get("Qty"));
                if(_Qty>_PickQty)
                {
                    isFinish=false;
                    break;
                }
            }
            if(isFinish)
            {
                finish();
                return false;
            }
            HKDialog2 dialog2=new HKDialog2(this, "正在扫描，是否确定退出？")
            {
                @Override
                protected void onBtnOKClick()
                {
                    finish();
                }
            };
            dialog2.show();
            return false;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ews_hotpick_cancel:
                // The cancel button uses the same all-rows-complete check as the back key.
                boolean isFinish=true;
                if(dt!=null)
                for(DataRow dr:dt.getRows())
                {
                    int _PickQty=Util.toInt(dr.get("PickQty"));
                    int _Qty=Util.toInt(dr.get("Qty"));
                    if(_Qty>_PickQty)
                    {
                        isFinish=false;
                        break;
                    }
                }
                if(isFinish)
                {
                    finish();
                    return;
                }
                HKDialog2 dialog2=new HKDialog2(this, "正在扫描，是否确定退出？")
                {
                    @Override
                    protected void onBtnOKClick()
                    {
                        finish();
                    }
                };
                dialog2.show();

                break;
            case R.id.ews_hotpick_finish:
                if(dt==null)
                {
                    toast("拣货明细不能为空！");
                    return;
                }
                // Unlike cancel, this check covers only rows at the current location. Rows
                // elsewhere may still be incomplete when the order is finished.
                for(DataRow dr:dt.getRows())
                {
                    if(!dr.get("PickStorerID").equalsIgnoreCase(StorerID))
                    {
                        continue;
                    }
                    int _PickQty=Util.toInt(dr.get("PickQty"));
                    int _Qty=Util.toInt(dr.get("Qty"));
                    if(_Qty>_PickQty)
                    {
                        toast("该储位货品还没拣货完成！");
                        return;
                    }
                }
                HKDialog2 dialog1=new HKDialog2(this, "是否完成拣货？")
                {
                    @Override
                    protected void onBtnOKClick()
                    {
                        SubmitFinish();
                    }
                };
                dialog1.show();
                break;
        }
    }
}
