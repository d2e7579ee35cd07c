/*
 * Shares one fixed pool of ten threads; execute hands each Runnable to it, and extra tasks wait in
 * its unbounded queue.
 */
package com.belvilor.android.vertical_streetdance.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

	private static final int CORE_THREAD_NUM = 10;
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(CORE_THREAD_NUM);

	private ThreadPool() {

	}

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
