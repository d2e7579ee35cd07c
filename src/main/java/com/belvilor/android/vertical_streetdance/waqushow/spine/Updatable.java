package com.belvilor.android.vertical_streetdance.waqushow.spine;

/**
 * Called to apply changes made since the last update.
 */
public interface Updatable {
	/** Applies changes to the object from the last call to update */
	public void update ();
}
