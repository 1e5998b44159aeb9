/*
 * Binds the store code input and the list of StorerInvActivity to its fields by resource ID, and
 * sets them back to null in unbind. The one-argument constructor looks both views up in the
 * activity's window decor view, so the content view must already be set.
 */
package com.hk.alsalia.m3warehouse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hk.alsalia.R;

public class StorerInvActivity_ViewBinding implements Unbinder {
  private StorerInvActivity target;

  public StorerInvActivity_ViewBinding(StorerInvActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StorerInvActivity_ViewBinding(StorerInvActivity target, View source) {
    this.target = target;

    target.vStroerCode = Utils.findRequiredViewAsType(source, R.id.m3_StoreList_Code, "field 'vStroerCode'", EditText.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.m3_storer_inv_listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    StorerInvActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vStroerCode = null;
    target.listView = null;
  }
}
