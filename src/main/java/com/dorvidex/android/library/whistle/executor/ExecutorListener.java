/*
 * Callbacks for a request's outcome: onRequestCompleted receives the Response, and onRequestFailed
 * receives a FailureResponse.
 */
package com.dorvidex.android.library.whistle.executor;

import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

public interface ExecutorListener {

    void onRequestCompleted(final Response response);

    void onRequestFailed(final FailureResponse response);
}
