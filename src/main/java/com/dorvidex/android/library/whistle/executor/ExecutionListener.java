package com.dorvidex.android.library.whistle.executor;

import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

/**
 * Request listener. Interface to be implemented by code that needs to act on request execution response.
 * 
 */
public interface ExecutionListener {

    /**
     * Called when an error occurs in asynchronous call.
     * 
     * @param error Error response object describing the cause for the error
     */
    public void onError(FailureResponse error);

    /**
     * Called when data is received from server. This can mean either a success or failure response as decided by the codec.
     * 
     * @param response Response object parsed from the server response
     */
    public void onResponse(Response response);
}
