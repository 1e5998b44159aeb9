/*
 * Butter Knife binding of ScanReceiptByBillActivity. The constructor looks up the bill number,
 * quantity title, box code, barcode and scan list views in the given root and sets them on the
 * activity's fields. unbind clears those fields again. Each lookup is required, so a missing or
 * wrongly typed view makes binding throw.
 */
package com.hk.alsalia.m3warehouse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hk.alsalia.R;

public class ScanReceiptByBillActivity_ViewBinding implements Unbinder {
  private ScanReceiptByBillActivity target;

  public ScanReceiptByBillActivity_ViewBinding(ScanReceiptByBillActivity target) {
    // The one-argument form binds against the whole decor view of the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  public ScanReceiptByBillActivity_ViewBinding(ScanReceiptByBillActivity target, View source) {
    this.target = target;

    target.vBillNo = Utils.findRequiredViewAsType(source, R.id.m3_receiptbybill_BillNo, "field 'vBillNo'", EditText.class);
    target.vTitleQty = Utils.findRequiredViewAsType(source, R.id.m3_receiptbybill_title_qty, "field 'vTitleQty'", TextView.class);
    target.vBoxCode = Utils.findRequiredViewAsType(source, R.id.m3_receiptbybill_boxcode, "field 'vBoxCode'", EditText.class);
    target.vBarCode = Utils.findRequiredViewAsType(source, R.id.m3_receiptbybill_barcode, "field 'vBarCode'", EditText.class);
    target.vListScan = Utils.findRequiredViewAsType(source, R.id.m3_receiptbybill_list, "field 'vListScan'", ListView.class);
  }

  @Override
  public void unbind() {
    ScanReceiptByBillActivity target = this.target;
    // unbind works once per binding; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vBillNo = null;
    target.vTitleQty = null;
    target.vBoxCode = null;
    target.vBarCode = null;
    target.vListScan = null;
  }
}
