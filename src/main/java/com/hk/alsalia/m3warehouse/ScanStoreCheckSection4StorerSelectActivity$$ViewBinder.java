/*
 * Binds five views of the storer-selection screen to the activity's fields by resource ID, and
 * clears those same fields on unbind.
 */
package com.hk.alsalia.m3warehouse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk.alsalia.R;

public class ScanStoreCheckSection4StorerSelectActivity$$ViewBinder<T extends ScanStoreCheckSection4StorerSelectActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For each view, findRequiredView looks it up by ID, passing the quoted field name for use in
   * the error when the view is absent. castView then assigns it to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'vTitle'");
    target.vTitle = finder.castView(view, R.id.header_title, "field 'vTitle'");
    view = finder.findRequiredView(source, R.id.m3_storer_dialog_BillNo, "field 'vBillNo'");
    target.vBillNo = finder.castView(view, R.id.m3_storer_dialog_BillNo, "field 'vBillNo'");
    view = finder.findRequiredView(source, R.id.m3_storer_dialog_SubAreaList, "field 'vSubAreaList'");
    target.vSubAreaList = finder.castView(view, R.id.m3_storer_dialog_SubAreaList, "field 'vSubAreaList'");
    view = finder.findRequiredView(source, R.id.m3_storer_dialog_passWayList, "field 'vPassWayList'");
    target.vPassWayList = finder.castView(view, R.id.m3_storer_dialog_passWayList, "field 'vPassWayList'");
    view = finder.findRequiredView(source, R.id.m3_storer_dialog_list, "field 'vPickerList'");
    target.vPickerList = finder.castView(view, R.id.m3_storer_dialog_list, "field 'vPickerList'");
  }

  /**
   * Nulling the five fields drops the activity's references to the views.
   */
  @Override public void unbind(T target) {
    target.vTitle = null;
    target.vBillNo = null;
    target.vSubAreaList = null;
    target.vPassWayList = null;
    target.vPickerList = null;
  }
}
