/*
 * Fragment base that offers navigation and one reused HKToast, all through the host activity. Its
 * toast(String) and toast(int) use the short duration, unlike the activity bases. Every helper
 * needs the fragment to be attached, because getActivity() must not be null.
 */
package com.hk.alsalia;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.Toast;

import com.hk.alsalia.comm.HKToast;

public class BaseFragment extends Fragment {

	HKToast toast ;
	public BaseFragment(){
		super();
		
	}
	 /**
	  * Enabled text is white; disabled text is light grey rgb(220,220,220).
	  */
	 public void setTextViewEnabled( TextView vTxt, boolean bool){
		vTxt.setEnabled(bool);
		if(bool ){
			vTxt.setTextColor(Color.WHITE);
		}
		else{
			vTxt.setTextColor(Color.rgb(220, 220, 220));
		}
	}

	
	public void gotoExistActivity(Class<?> cls){
		Intent intent =  new Intent(getActivity(), cls) ;
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	public void gotoActivity(Class<?> cls){
		Intent intent =  new Intent(getActivity(), cls) ;
		startActivity(intent);
	}
	
	public void toast(String s){
		toastMy(s, Toast.LENGTH_SHORT);
	}
	
	public void toastLong(String s){
		toastMy(s, Toast.LENGTH_LONG);
	}
	
	public void toast(int idMsg){
		// Throws a NullPointerException when the fragment is detached, because getActivity() then
		// returns null.
		toastMy(getActivity().getResources().getString(idMsg), Toast.LENGTH_SHORT);
	}
	
	public void toastMy(String s, int nTime){
		if(toast==null ){
			toast = new HKToast(getActivity(), s, nTime);
			toast.show();
		}
		else{
			toast.setMsg(s);
			toast.setDuration(nTime);
			toast.show();
		}
	}
	
	
}
