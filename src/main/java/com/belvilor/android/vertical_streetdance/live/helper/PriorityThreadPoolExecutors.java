/*
 * The single factory builds a fixed-size pool over an unbounded PriorityBlockingQueue and makes
 * sure everything it queues is a PriorityTask.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools whose waiting tasks are taken in PriorityTask order instead of arrival order.
 */
public class PriorityThreadPoolExecutors {

	public static ExecutorService newFixedThreadPool(int nThreads) {
		// Core and maximum size are equal and keep-alive is 0, so the thread count stays at
		// nThreads; with an unbounded queue, extra tasks wait rather than being rejected.
		return new ThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
				new PriorityBlockingQueue<Runnable>()) {

			// A submitted PriorityTask is queued as it is, so the queue can compare it; anything
			// else is wrapped in a PriorityTask of equal rank.
			@Override
			@SuppressWarnings("unchecked")
			protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
				return runnable instanceof PriorityTask ? (RunnableFuture<T>) runnable : new PriorityTask<T>(runnable, value);
			}

			@Override
			protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
				// Callables are always wrapped.
				return new PriorityTask<T>(callable);
			}

			@Override
			public void execute(Runnable command) {
				// A plain Runnable given to execute would otherwise reach the queue unwrapped; a
				// PriorityTask passes through unchanged.
				super.execute(command instanceof PriorityTask ? command : newTaskFor(command, null));
			}
		};
	}
}
