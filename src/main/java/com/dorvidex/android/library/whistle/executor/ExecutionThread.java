/*
 * Thread that never executes its request. It only reports that the executor is still busy: it
 * builds an EXECUTOR_BUSY failure for its own request and delivers it to the listener, either
 * posted through the Handler or directly on this thread.
 */
package com.dorvidex.android.library.whistle.executor;

import android.os.Handler;

import com.dorvidex.android.library.whistle.util.Logger;
import com.dorvidex.android.library.whistle.model.ErrorDetail.ErrorNote;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Request;

/**
 * Thread object that triggers response delivery for asynchronous request calls
 * 
 */
public final class ExecutionThread extends Thread {

    final RequestExecutor executor;
    private final Request request;
    private final ExecutionListener listener;
    private final Handler handler;

    public ExecutionThread(RequestExecutor executor, Request request, ExecutionListener requestListener, Handler handler) {
        super();
        this.executor = executor;
        this.request = request;
        this.listener = requestListener;
        this.handler = handler;
    }

    @Override
    public final void run() {
        FailureResponse failureResponse;
        Logger.w(RequestExecutor.TAG, "Current task not completed");
        // A null transport result skips the BaseResponse cast in buildErrorResponse. The message
        // names executor.request, the request the executor currently holds, and not the rejected
        // one the failure is built for.
        failureResponse = executor.buildErrorResponse(null, request, ErrorNote.EXECUTOR_BUSY,
                String.format("Current request [%s, %d] not completed yet", executor.request.getName(), executor.request.getId()));
        if (handler != null) {
            handler.post(new DeliverError(executor, listener, failureResponse));
        } else {
            RequestExecutor.dispatch(listener, failureResponse);
        }
    }
}
