/*
 * Assigns the section activity's pager and title views from a root view, by default the window's
 * decor view, and sets them back to null in unbind.
 */
package com.hk.alsalia.m5check;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hk.alsalia.R;
import com.hk.alsalia.comm.CustomViewPager;

public class ScanStoreCheckSectionActivity_ViewBinding implements Unbinder {
  private ScanStoreCheckSectionActivity target;

  public ScanStoreCheckSectionActivity_ViewBinding(ScanStoreCheckSectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScanStoreCheckSectionActivity_ViewBinding(ScanStoreCheckSectionActivity target,
      View source) {
    this.target = target;

    // The pager is bound as CustomViewPager, so the layout view with this id must be of that type.
    target.vPager = Utils.findRequiredViewAsType(source, R.id.m3_scan_viewpager, "field 'vPager'", CustomViewPager.class);
    target.vTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'vTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanStoreCheckSectionActivity target = this.target;
    // unbind works once; after that the target is null and the call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vPager = null;
    target.vTitle = null;
  }
}
