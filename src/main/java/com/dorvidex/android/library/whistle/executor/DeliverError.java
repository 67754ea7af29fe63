/*
 * Runnable that hands a failure response to the listener through RequestExecutor.dispatch.
 * ExecutionThread posts it on a Handler so that onError runs on that handler's thread.
 */
package com.dorvidex.android.library.whistle.executor;

import com.dorvidex.android.library.whistle.model.FailureResponse;

final class DeliverError implements Runnable {

    final RequestExecutor executor;
    private final ExecutionListener listener;
    private final FailureResponse error;

    DeliverError(RequestExecutor executor, ExecutionListener listener, FailureResponse failureResponse) {
        this.executor = executor;
        this.listener = listener;
        this.error = failureResponse;
    }

    @Override
    public final void run() {
        RequestExecutor.dispatch(listener, error);
    }
}
