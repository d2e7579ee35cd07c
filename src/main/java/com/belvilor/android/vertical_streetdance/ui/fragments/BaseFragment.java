/*
 * An abstract Fragment base that gives subclasses no-op lifecycle, refresh and teardown hooks to
 * override. By default, onBackPressed returns true.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment implements Serializable {
	
	private static final long serialVersionUID = -1227939717518142102L;

	//防止重复执行setUserVisibleHint的判断
	protected boolean isSetVisibleHintLoaded = false;
	
	public void onFragmentResume(){
	}

	public void onFragmentResume(long rseq) {

	}

	public void onFragmentStart(String refer, long rseq) {
	
	}

	public void onFragmentPause(){
	}
	
	public void refreshData() {
	
	}
	
	public void destroy() {
	}
	
	public boolean onBackPressed() {
		return true;
	}
}
