/*
 * Builds a two-page swipe screen: an info page and a list page are inflated, handed to a pager
 * adapter in that order, and the list view on the second page is kept for subclasses. A subclass
 * calls one of the onCreate overloads from its own start-up code; the view fields stay null until
 * then. showDateSelect opens a date picker started from a Calendar and writes the picked date back
 * into both that Calendar and a TextView.
 */
package com.hk.alsalia.comm;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.hk.alsalia.BaseActivity;
import com.hk.alsalia.R;
import com.hk.alsalia.adapter.HKPagerAdapter;

import java.util.Calendar;

/**
 *增加Viewpager功能
 */
public abstract class BaseQueryActivity extends BaseActivity {
	protected ViewPager vPager;
	protected View vPageInfo,vPageList;

	protected ListView vList;

	
	/**
	 * Uses R.layout.activity_viewpager_list as the list page when the caller gives only the info
	 * layout.
	 */
	public void onCreate(Bundle savedInstanceState, int PageInfoLayout) {
		onCreate(savedInstanceState,PageInfoLayout,R.layout.activity_viewpager_list);
	}
	
	public void onCreate(Bundle savedInstanceState, int PageInfoLayout,int LayoutPageList) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);

	    vPager=(ViewPager) findViewById(R.id.viewpager);

		LayoutInflater inflatter=LayoutInflater.from(this);
		vPageInfo=inflatter.inflate(PageInfoLayout, null);
		vPageList=inflatter.inflate(LayoutPageList, null);
		
		// Order sets the page index: the info page is page 0 and the list page is page 1.
		View[] pages=new View[]{vPageInfo,vPageList};
	    HKPagerAdapter pageAdapter =new HKPagerAdapter(pages);
	    vPager.setAdapter(pageAdapter);
	    // The list is searched only inside the list page, so that layout must contain a ListView
	    // with id viewpager_list.
	    vList=(ListView) vPageList.findViewById(R.id.viewpager_list);
	}
	
	protected void showDateSelect(Context context, final TextView textView, final Calendar c){
		// With no Calendar there is nothing to start from or write back to, so no dialog is shown.
		if (c==null){return;}
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker arg0, int y, int m, int d) {
				// The picker's month is zero-based like Calendar's, so it is passed straight
				// through; the Calendar is changed in place, so the caller's object holds the new
				// date.
				c.set(y,m, d);
				textView.setText(Util.timeFormatDateShort(c.getTime()));
			}
		},c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
