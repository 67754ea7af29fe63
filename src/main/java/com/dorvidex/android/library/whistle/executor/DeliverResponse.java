/*
 * Runnable that ExecuteTask posts on a Handler so the listener receives the result on that
 * handler's thread. dispatch sends failures to onError and everything else to onResponse.
 */
package com.dorvidex.android.library.whistle.executor;

import com.dorvidex.android.library.whistle.model.Response;

/**
 * Central {@link Runnable} for response delivery
 * 
 */
final class DeliverResponse implements Runnable {

    final ExecuteTask task;

    private final ExecutionListener listener;
    private final Response response;

    DeliverResponse(ExecuteTask task, ExecutionListener requestListener, Response response) {
        this.task = task;
        this.listener = requestListener;
        this.response = response;
    }

    @Override
    public final void run() {
        RequestExecutor.dispatch(listener, response);
    }
}
