/*
 * Connects the four view fields of ScanBoxCreateOutWaveActivity to the views with matching ids
 * under a source view, and sets them back to null on unbind.
 */
package com.hk.alsalia.m4out;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hk.alsalia.R;

public class ScanBoxCreateOutWaveActivity_ViewBinding implements Unbinder {
  private ScanBoxCreateOutWaveActivity target;

  public ScanBoxCreateOutWaveActivity_ViewBinding(ScanBoxCreateOutWaveActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public ScanBoxCreateOutWaveActivity_ViewBinding(ScanBoxCreateOutWaveActivity target,
      View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes binding fail, naming
    // the field in the message.
    target.vOutStock = Utils.findRequiredViewAsType(source, R.id.m3_scan_boxout_OutStock, "field 'vOutStock'", TextView.class);
    target.vInStock = Utils.findRequiredViewAsType(source, R.id.m3_scan_boxout_InStock, "field 'vInStock'", TextView.class);
    target.vBoxCode = Utils.findRequiredViewAsType(source, R.id.m3_scan_boxout_boxcode, "field 'vBoxCode'", EditText.class);
    target.vList = Utils.findRequiredViewAsType(source, R.id.m3_scan_boxout_list, "field 'vList'", ListView.class);
  }

  @Override
  public void unbind() {
    ScanBoxCreateOutWaveActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vOutStock = null;
    target.vInStock = null;
    target.vBoxCode = null;
    target.vList = null;
  }
}
