/*
 * Connects each view field of StorerMoveActivity to the view with the matching id in the given
 * source, and sets those fields back to null on unbind. bind looks up and casts one view per field
 * in a fixed pairing. The quoted field names only serve to describe a field when its view is
 * missing or has the wrong type.
 */
package com.hk.alsalia.m3warehouse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk.alsalia.R;

public class StorerMoveActivity$$ViewBinder<T extends StorerMoveActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up first and then cast to the field's declared type, such as TextView or
    // RadioButton.
    view = finder.findRequiredView(source, R.id.m3_stoermove_SubArea, "field 'vSubArea'");
    target.vSubArea = (TextView) finder.castView(view, R.id.m3_stoermove_SubArea, "field 'vSubArea'");
    view = finder.findRequiredView(source, R.id.m3_stoermove_PassWay, "field 'vPassWay'");
    target.vPassWay = (TextView) finder.castView(view, R.id.m3_stoermove_PassWay, "field 'vPassWay'");
    view = finder.findRequiredView(source, R.id.m3_stoermove_matcode, "field 'vMatCode'");
    target.vMatCode = (RadioButton) finder.castView(view, R.id.m3_stoermove_matcode, "field 'vMatCode'");
    view = finder.findRequiredView(source, R.id.m3_stoermove_barcode, "field 'vBarCode'");
    target.vBarCode = (RadioButton) finder.castView(view, R.id.m3_stoermove_barcode, "field 'vBarCode'");
    view = finder.findRequiredView(source, R.id.m3_StoreMove_Enter, "field 'vEnter'");
    target.vEnter = (EditText) finder.castView(view, R.id.m3_StoreMove_Enter, "field 'vEnter'");
    view = finder.findRequiredView(source, R.id.m3_storeList, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.m3_storeList, "field 'listView'");
  }

  /**
   * Drops the view references so the activity no longer holds its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.vSubArea = null;
    target.vPassWay = null;
    target.vMatCode = null;
    target.vBarCode = null;
    target.vEnter = null;
    target.listView = null;
  }
}
