/*
 * Runnable that, when run, passes the RequestDataTask given to create to that class's static
 * _lambda$smoothScroll$0.
 */
package com.belvilor.android.vertical_streetdance.ui;

/**
 * A Runnable that runs smoothScroll work for the RequestDataTask captured when it was created.
 */
final class PlayListDetailActivityLoadMoreTask implements Runnable {
    private final PlayListDetailActivity.RequestDataTask task;

    private PlayListDetailActivityLoadMoreTask(PlayListDetailActivity.RequestDataTask requestDataTask) {
        this.task = requestDataTask;
    }

    /**
     * Each call returns a new Runnable bound to the given task.
     */
    public static Runnable create(PlayListDetailActivity.RequestDataTask requestDataTask) {
        return new PlayListDetailActivityLoadMoreTask(requestDataTask);
    }

    @Override
    public void run() {
        PlayListDetailActivity.RequestDataTask._lambda$smoothScroll$0(this.task);
    }
}
