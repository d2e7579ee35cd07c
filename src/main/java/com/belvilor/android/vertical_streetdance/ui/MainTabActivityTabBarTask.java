/*
 * Runnable that calls MainTabActivity's static _lambda$showTabView$0 with an activity and a show
 * flag, both fixed at creation, so it can be posted and run later.
 */
package com.belvilor.android.vertical_streetdance.ui;

/**
 * Runnable that calls MainTabActivity's showTabView body with the captured activity and the show
 * flag.
 */
final class MainTabActivityTabBarTask implements Runnable {
	private final MainTabActivity activity;
	private final boolean show;

	private MainTabActivityTabBarTask(final MainTabActivity activity, final boolean show) {
		this.activity = activity;
		this.show = show;
	}

	/**
	 * Each call builds a new task.
	 */
	public static Runnable create(final MainTabActivity activity, final boolean show) {
		return new MainTabActivityTabBarTask(activity, show);
	}

	@Override
	public void run() {
		MainTabActivity._lambda$showTabView$0(activity, show);
	}
}
