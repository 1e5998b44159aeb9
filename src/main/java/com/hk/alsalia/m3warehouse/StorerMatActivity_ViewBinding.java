/*
 * Binds the storer code label, the barcode input, the list and the quantity title of
 * StorerMatActivity to its fields by resource ID, and sets all four back to null in unbind. The
 * one-argument constructor searches the activity's window decor view, so ButterKnife.bind must run
 * after setContentView, as onCreate does.
 */
package com.hk.alsalia.m3warehouse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hk.alsalia.R;

public class StorerMatActivity_ViewBinding implements Unbinder {
  private StorerMatActivity target;

  public StorerMatActivity_ViewBinding(StorerMatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StorerMatActivity_ViewBinding(StorerMatActivity target, View source) {
    this.target = target;

    target.vStorerCode = Utils.findRequiredViewAsType(source, R.id.m3_storer_mat_stocercode, "field 'vStorerCode'", TextView.class);
    target.vBarCode = Utils.findRequiredViewAsType(source, R.id.m3_StorerMat_BarCode, "field 'vBarCode'", EditText.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.m3_storeMat_List, "field 'listView'", ListView.class);
    target.vTitleQty = Utils.findRequiredViewAsType(source, R.id.m3_scan_store_mat_title_qty, "field 'vTitleQty'", TextView.class);
  }

  @Override
  public void unbind() {
    StorerMatActivity target = this.target;
    // A second unbind finds target already null and throws, so the activity's fields are cleared
    // only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vStorerCode = null;
    target.vBarCode = null;
    target.listView = null;
    target.vTitleQty = null;
  }
}
