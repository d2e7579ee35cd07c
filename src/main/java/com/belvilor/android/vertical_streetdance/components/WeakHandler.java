package com.belvilor.android.vertical_streetdance.components;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner weakly, so pending messages do not keep a closed screen alive.
 */
public class WeakHandler<T> extends Handler {
	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return mOwner.get();
	}
}
