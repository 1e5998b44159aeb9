/*
 * Finds the storer-select activity's five view fields by id inside a root view and assigns them,
 * then sets them back to null in unbind. Without a root view, the one-argument constructor
 * searches the activity window's decor view.
 */
package com.hk.alsalia.m5check;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hk.alsalia.R;

public class ScanStoreCheckSection4StorerSelectActivity_ViewBinding implements Unbinder {
  private ScanStoreCheckSection4StorerSelectActivity target;

  public ScanStoreCheckSection4StorerSelectActivity_ViewBinding(
      ScanStoreCheckSection4StorerSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScanStoreCheckSection4StorerSelectActivity_ViewBinding(
      ScanStoreCheckSection4StorerSelectActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or of another type, and its message names
    // the quoted field.
    target.vTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'vTitle'", TextView.class);
    target.vBillNo = Utils.findRequiredViewAsType(source, R.id.m3_storer_dialog_BillNo, "field 'vBillNo'", TextView.class);
    target.vSubAreaList = Utils.findRequiredViewAsType(source, R.id.m3_storer_dialog_SubAreaList, "field 'vSubAreaList'", TextView.class);
    target.vPassWayList = Utils.findRequiredViewAsType(source, R.id.m3_storer_dialog_passWayList, "field 'vPassWayList'", TextView.class);
    target.vPickerList = Utils.findRequiredViewAsType(source, R.id.m3_storer_dialog_list, "field 'vPickerList'", ListView.class);
  }

  @Override
  public void unbind() {
    ScanStoreCheckSection4StorerSelectActivity target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so any later unbind call hits the check above.
    this.target = null;

    target.vTitle = null;
    target.vBillNo = null;
    target.vSubAreaList = null;
    target.vPassWayList = null;
    target.vPickerList = null;
  }
}
