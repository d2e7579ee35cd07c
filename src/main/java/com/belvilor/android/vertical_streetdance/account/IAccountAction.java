/*
 * Contract for account requests that start their work through a single doAction call.
 */
package com.belvilor.android.vertical_streetdance.account;

public interface IAccountAction {
	public void doAction();
}
