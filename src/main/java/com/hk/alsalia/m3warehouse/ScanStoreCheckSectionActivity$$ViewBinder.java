/*
 * Binds the activity's view pager and header title fields to their layout views by id, casting
 * each found view to the field's type.
 */
package com.hk.alsalia.m3warehouse;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk.alsalia.R;
import com.hk.alsalia.comm.CustomViewPager;

public class ScanStoreCheckSectionActivity$$ViewBinder<T extends com.hk.alsalia.m3warehouse.ScanStoreCheckSectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.m3_scan_viewpager, "field 'vPager'");
    target.vPager = (CustomViewPager) finder.castView(view, R.id.m3_scan_viewpager, "field 'vPager'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'vTitle'");
    target.vTitle = (TextView) finder.castView(view, R.id.header_title, "field 'vTitle'");
  }

  /**
   * Nulls both fields that bind set, so the target keeps no references to those views after
   * unbinding.
   */
  @Override
  public void unbind(T target) {
    target.vPager = null;
    target.vTitle = null;
  }
}
