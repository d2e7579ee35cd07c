/*
 * Wraps a Callable or Runnable in a FutureTask whose ordering is taken from the wrapped object.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityTask<V> extends FutureTask<V> implements Comparable<PriorityTask<V>>{
	
	private Object mObject;
	
	protected Integer mPriority;

	public PriorityTask(Callable<V> callable) { 
		super(callable); 
		mObject = callable;
	}
	
	public PriorityTask(Runnable runnable, V result) {
		super(runnable, result);
		mObject = runnable;
	}

	@Override
	public int compareTo(PriorityTask<V> another) {
		int ret = 0;
		if(this == another){
			ret = 0;
		}else if(another == null){
			ret = -1;
		}else{
			if(mObject != null && another.mObject != null && mObject.getClass().equals(another.mObject.getClass())){
				if(mObject instanceof Comparable){
					ret = ((Comparable)mObject).compareTo(another.mObject);
				}
			}
		}
		return ret;
	}
}
