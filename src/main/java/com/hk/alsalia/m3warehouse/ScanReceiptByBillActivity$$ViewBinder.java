/*
 * Binds the five scanning views of ScanReceiptByBillActivity through ButterKnife. bind looks up
 * each required view by its layout id in the source and casts it into the matching target field.
 * unbind nulls those same fields, so the activity must not use them after that.
 */
package com.hk.alsalia.m3warehouse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk.alsalia.R;

public class ScanReceiptByBillActivity$$ViewBinder<T extends ScanReceiptByBillActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a text that names the target field, and ButterKnife uses that text when it
   * reports a required view that is missing or of the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.m3_receiptbybill_BillNo, "field 'vBillNo'");
    target.vBillNo = finder.castView(view, R.id.m3_receiptbybill_BillNo, "field 'vBillNo'");
    view = finder.findRequiredView(source, R.id.m3_receiptbybill_title_qty, "field 'vTitleQty'");
    target.vTitleQty = finder.castView(view, R.id.m3_receiptbybill_title_qty, "field 'vTitleQty'");
    view = finder.findRequiredView(source, R.id.m3_receiptbybill_boxcode, "field 'vBoxCode'");
    target.vBoxCode = finder.castView(view, R.id.m3_receiptbybill_boxcode, "field 'vBoxCode'");
    view = finder.findRequiredView(source, R.id.m3_receiptbybill_barcode, "field 'vBarCode'");
    target.vBarCode = finder.castView(view, R.id.m3_receiptbybill_barcode, "field 'vBarCode'");
    view = finder.findRequiredView(source, R.id.m3_receiptbybill_list, "field 'vListScan'");
    target.vListScan = finder.castView(view, R.id.m3_receiptbybill_list, "field 'vListScan'");
  }

  /**
   * Clears exactly the five fields that bind sets, so the target stops holding references to the
   * views.
   */
  @Override public void unbind(T target) {
    target.vBillNo = null;
    target.vTitleQty = null;
    target.vBoxCode = null;
    target.vBarCode = null;
    target.vListScan = null;
  }
}
