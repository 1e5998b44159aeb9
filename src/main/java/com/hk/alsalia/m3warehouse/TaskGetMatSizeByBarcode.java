/*
 * Fetches material size rows for a company, wave bill and barcode from the server and merges each
 * row into the local MatSizeBarcodeDao table, keyed by MaterialID and SizeID. After the merge it
 * reads the rows for Barcode back from that table and hands them to onTaskSucess. A failure or
 * empty result goes to onTaskFailOrNoData, which subclasses may override and which shows a toast
 * by default.
 */
package com.hk.alsalia.m3warehouse;

import android.app.Activity;

import com.hk.calnovan.hktable.DataRow;
import com.hk.calnovan.hktable.DataTable;
import com.hk.alsalia.comm.TaskBase;
import com.hk.alsalia.comm.TaskGetTableByLabel;
import com.hk.alsalia.comm.Util;
import com.hk.alsalia.db.MatSizeBarcodeDao;
import com.hk.alsalia.pojo.MaterialSize;

import java.util.ArrayList;
import java.util.Date;

/**
 * 从服务器获取物料货号和扫码规格,缓存到本地后按条码返回
 */
public abstract class TaskGetMatSizeByBarcode extends TaskBase {
  String CompanyID, WaveBillNo, Barcode;

  private MatSizeBarcodeDao msm;

  public TaskGetMatSizeByBarcode(Activity activity, String CompanyID, String WaveBillNo, String Barcode) {
    super(activity);
    this.CompanyID = CompanyID;
    this.WaveBillNo = WaveBillNo;
    this.Barcode = Barcode;
    msm = new MatSizeBarcodeDao(activity);
  }

  public void excute() {
    // The three SQL templates fill their {n} placeholders, in array order, through Util.sqlCreate.
    new TaskGetTableByLabel(activity, "WMS_GetMatSizeByBarcode", new String[]{CompanyID, WaveBillNo, Barcode}) {

      @Override
      public void onTaskSuccessAndHaveData(DataTable dt) {
        //日期保存到缓存
        long nowTime = new Date().getTime();
        //获取insert的sql模板
        String sqlInsertDemo = "Insert Into " + MatSizeBarcodeDao.getTableName() + " (MaterialID,MaterialCode,MaterialName,CardID,CardName,YearNo,SizeID,SizeName,Barcode,time)" +
            " Values ({0},{1},{2},{3},{4},{5},{6},{7},{8}," + nowTime + ")";
        //获取相关数据记录数的sql模板
        String sqlCheckDupDemo = "Select * From " + MatSizeBarcodeDao.getTableName() + " Where MaterialID={0} and SizeID={1}";
        //获取覆盖旧数据的sql模板
        String sqlOverrideDemo = "Update " + MatSizeBarcodeDao.getTableName() + " Set MaterialCode={0},MaterialName={1},CardID={2},CardName={3},YearNo={4},SizeName={5},Barcode={6} Where MaterialID={7} and SizeID={8}";

        //遍历服务器返回的dt，将符合条件的数据保存到本地数据库表中
        for (DataRow tempRow : dt.getRows()) {
          //判断该物料[货号与规格]在缓存表中有无数据
          String sqlCheckDup = Util.sqlCreate(sqlCheckDupDemo, new String[]{tempRow.get("MaterialID"), tempRow.get("SizeID")});
          // A row already cached for the same MaterialID and SizeID is updated in place and keeps
          // its old time value; only new rows get nowTime, which is the same for every row in one
          // batch.
          if (msm.getOneAsSQL(sqlCheckDup) != null) {//有则覆盖
            String sqlOverride = Util.sqlCreate(sqlOverrideDemo, new String[]{tempRow.get("MaterialCode"), tempRow.get("MaterialShortName"), tempRow.get("CardID"), tempRow.get("CardName"), tempRow.get("YearNo"), tempRow.get("SizeName"), tempRow.get("Barcode"), tempRow.get("MaterialID"), tempRow.get("SizeID")});
            msm.execSQL(sqlOverride);
          } else {//无则添加
            // Arguments follow the insert column order; the MaterialName column receives the
            // server's MaterialShortName.
            String sqlInsert = Util.sqlCreate(sqlInsertDemo, new String[]{tempRow.get("MaterialID"), tempRow.get("MaterialCode"), tempRow.get("MaterialShortName"), tempRow.get("CardID"), tempRow.get("CardName"), tempRow.get("YearNo"), tempRow.get("SizeID"), tempRow.get("SizeName"), tempRow.get("Barcode")});
            msm.execSQL(sqlInsert);
          }
        }

        //将符合barcode的物料列表
        ArrayList<MaterialSize> listM = msm.getListByBarcode(Barcode);
        // The result comes from the local table after the merge, not directly from dt.
        onTaskSucess(listM);
      }

      @Override
      protected void onTaskFailOrNoData(boolean isNoData, String msg) {
        // Forwards to the outer method so that subclasses can change how a failure or empty result
        // is handled.
        TaskGetMatSizeByBarcode.this.onTaskFailOrNoData(isNoData, msg);
      }
    }.execute();
  }

  /**
   * The first argument receives the no-data flag from the callback above, whatever its name says.
   */
  protected void onTaskFailOrNoData(boolean isSuccess, String msg) {
    toast(msg);
  }

  /**
   * 成功获取物料列表的执行操作
   */
  public abstract void onTaskSucess(ArrayList<MaterialSize> list);

}
