/*
 * Pages through a fixed array of prebuilt views, each view serving as its own page key.
 * instantiateItem adds the view to the container and returns it, isViewFromObject compares by
 * identity, and destroyItem removes the same view so it can be added again later.
 */
package com.hk.alsalia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class HKPagerAdapter extends PagerAdapter {
	private View[] arrView;

	public HKPagerAdapter(View[] arr) {
		arrView = arr;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(arrView[position]);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(arrView[position], 0);
		return arrView[position];
	}

	@Override
	public int getCount() {
		return arrView.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
