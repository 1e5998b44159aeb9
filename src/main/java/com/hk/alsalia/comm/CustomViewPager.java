package com.hk.alsalia.comm;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still changes pages.
 */
public class CustomViewPager extends ViewPager {

	private boolean isScrollable = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Not scrollable: the touch is left to the pages' own views.
		return isScrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isScrollable && super.onInterceptTouchEvent(ev);
	}
}
