package com.belvilor.android.vertical_streetdance.ui;

/**
 * A Runnable that runs smoothScroll work for the RequestDataTask captured when it was created.
 */
final class PlayListDetailActivityRequestDataTaskLambda1 implements Runnable {
    private final PlayListDetailActivity.RequestDataTask task;

    private PlayListDetailActivityRequestDataTaskLambda1(PlayListDetailActivity.RequestDataTask requestDataTask) {
        this.task = requestDataTask;
    }

    public static Runnable lambdaFactory$(PlayListDetailActivity.RequestDataTask requestDataTask) {
        return new PlayListDetailActivityRequestDataTaskLambda1(requestDataTask);
    }

    @Override
    public void run() {
        PlayListDetailActivity.RequestDataTask._lambda$smoothScroll$0(this.task);
    }
}
