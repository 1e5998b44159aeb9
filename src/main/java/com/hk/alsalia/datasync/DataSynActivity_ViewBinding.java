/*
 * Connects DataSynActivity's annotated view fields to the widgets in its layout and releases them
 * again. The constructor looks up each ID under a source view and casts the result to the field's
 * type; the one-argument form uses the activity window's decor view as that source. unbind clears
 * the stored target first and then nulls every field, so a second call throws instead of touching
 * the activity again. Each field and ID pair here has to match the @BindView annotation on the
 * same field in DataSynActivity.
 */
package com.hk.alsalia.datasync;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hk.alsalia.R;

public class DataSynActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as released.
   */
  private DataSynActivity target;

  public DataSynActivity_ViewBinding(DataSynActivity target) {
    // Searches the whole window, so the content view must already be set, as onCreate does before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source must contain a view for every ID looked up below.
   */
  public DataSynActivity_ViewBinding(DataSynActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing under source or the view has another type; the
    // quoted field name appears in that error.
    target.vCheckBarCode = Utils.findRequiredViewAsType(source, R.id.datasyn_check_barcode, "field 'vCheckBarCode'", CheckBox.class);
    target.vCheckMat = Utils.findRequiredViewAsType(source, R.id.datasyn_check_mat, "field 'vCheckMat'", CheckBox.class);
    target.vCheckMatSize = Utils.findRequiredViewAsType(source, R.id.datasyn_check_size, "field 'vCheckMatSize'", CheckBox.class);
    target.vCheckBillMaster = Utils.findRequiredViewAsType(source, R.id.datasyn_check_check, "field 'vCheckBillMaster'", CheckBox.class);
    target.vCheckBillDetail = Utils.findRequiredViewAsType(source, R.id.datasyn_check_CheckDetail, "field 'vCheckBillDetail'", CheckBox.class);
    target.vCheckPackageBarcode = Utils.findRequiredViewAsType(source, R.id.datasyn_package_barcode, "field 'vCheckPackageBarcode'", CheckBox.class);
    target.vPeriod = Utils.findRequiredViewAsType(source, R.id.datasyn_check_period, "field 'vPeriod'", CheckBox.class);
    target.vLastTimeBarcode = Utils.findRequiredViewAsType(source, R.id.datasyn_LastTime_barcode, "field 'vLastTimeBarcode'", TextView.class);
    target.vLastTimeMat = Utils.findRequiredViewAsType(source, R.id.datasyn_LastTime_mat, "field 'vLastTimeMat'", TextView.class);
    target.vLastTimeSize = Utils.findRequiredViewAsType(source, R.id.datasyn_LastTime_size, "field 'vLastTimeSize'", TextView.class);
    target.vLastTimeBillCheckMaster = Utils.findRequiredViewAsType(source, R.id.datasyn_LastTime_check, "field 'vLastTimeBillCheckMaster'", TextView.class);
    target.vLastTimeBillCheckDetail = Utils.findRequiredViewAsType(source, R.id.datasyn_LastTime_CheckDetail, "field 'vLastTimeBillCheckDetail'", TextView.class);
    target.vLastTimePackageBarcode = Utils.findRequiredViewAsType(source, R.id.datasyn_LastTime_package_barcode, "field 'vLastTimePackageBarcode'", TextView.class);
    target.vBeginTime = Utils.findRequiredViewAsType(source, R.id.datasyn_begin_time, "field 'vBeginTime'", TextView.class);
    target.vEndTime = Utils.findRequiredViewAsType(source, R.id.datasyn_end_time, "field 'vEndTime'", TextView.class);
    target.vProgressBarCode = Utils.findRequiredViewAsType(source, R.id.datasyn_progress_barcode, "field 'vProgressBarCode'", ProgressBar.class);
    target.vProgressMat = Utils.findRequiredViewAsType(source, R.id.datasyn_progress_mat, "field 'vProgressMat'", ProgressBar.class);
    target.vProgressSize = Utils.findRequiredViewAsType(source, R.id.datasyn_progress_size, "field 'vProgressSize'", ProgressBar.class);
    target.vProgressBillCheckMaster = Utils.findRequiredViewAsType(source, R.id.datasyn_progress_check, "field 'vProgressBillCheckMaster'", ProgressBar.class);
    target.vProgressBillCheckDetail = Utils.findRequiredViewAsType(source, R.id.datasyn_progress_CheckDetail, "field 'vProgressBillCheckDetail'", ProgressBar.class);
    target.vProgressPackageBarcode = Utils.findRequiredViewAsType(source, R.id.datasyn_progress_package_barcode, "field 'vProgressPackageBarcode'", ProgressBar.class);
    target.vBeginDown = Utils.findRequiredViewAsType(source, R.id.datasyn_bt_begin, "field 'vBeginDown'", Button.class);
  }

  @Override
  public void unbind() {
    DataSynActivity target = this.target;
    // Guards against a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.vCheckBarCode = null;
    target.vCheckMat = null;
    target.vCheckMatSize = null;
    target.vCheckBillMaster = null;
    target.vCheckBillDetail = null;
    target.vCheckPackageBarcode = null;
    target.vPeriod = null;
    target.vLastTimeBarcode = null;
    target.vLastTimeMat = null;
    target.vLastTimeSize = null;
    target.vLastTimeBillCheckMaster = null;
    target.vLastTimeBillCheckDetail = null;
    target.vLastTimePackageBarcode = null;
    target.vBeginTime = null;
    target.vEndTime = null;
    target.vProgressBarCode = null;
    target.vProgressMat = null;
    target.vProgressSize = null;
    target.vProgressBillCheckMaster = null;
    target.vProgressBillCheckDetail = null;
    target.vProgressPackageBarcode = null;
    target.vBeginDown = null;
  }
}
