/*
 * Lets a GsonRequestWrapper subclass override only the callbacks it needs; success, auth failure
 * and error default to no-ops.
 */
package com.belvilor.android.vertical_streetdance.components;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;

public abstract class SimpleGsonRequestWrapper<T> extends GsonRequestWrapper<T> {

	@Override
	protected void onSuccess(T dataResult) {}
	
	@Override
	protected void onAuthFailure(int errorCode) {}
	
	@Override
	protected void onError(int errorCode, VolleyError error) {}

}
