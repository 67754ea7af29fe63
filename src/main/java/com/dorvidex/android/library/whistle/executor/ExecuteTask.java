/*
 * Runs the blocking executor.execute on whatever thread runs this task, then delivers the result.
 * With a Handler it posts a DeliverResponse so the listener runs on the handler's thread; without
 * one it dispatches directly on the worker thread.
 */
package com.dorvidex.android.library.whistle.executor;

import android.content.Context;
import android.os.Handler;

import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.Response;

/**
 * A {@link Runnable} that executes a request and delivers the response to a listener.
 * 
 */
public final class ExecuteTask implements Runnable {

    final RequestExecutor executor;

    private final Context context;
    private final Request request;
    private final Handler handler;
    private final ExecutionListener listener;

    public ExecuteTask(RequestExecutor executor, Context context, Request request, Handler handler, ExecutionListener requestListener) {
        this.executor = executor;
        this.context = context;
        this.request = request;
        this.handler = handler;
        this.listener = requestListener;
    }

    @Override
    public final void run() {
        Response response;
        response = executor.execute(context, request);
        // If the worker was interrupted while the request ran, the result is dropped and the
        // listener is never called. isInterrupted leaves the flag set.
        if (!Thread.currentThread().isInterrupted()) {
            if (handler != null) {
                handler.post(new DeliverResponse(this, listener, response));
            } else {
                RequestExecutor.dispatch(listener, response);
            }
        }
    }
}
