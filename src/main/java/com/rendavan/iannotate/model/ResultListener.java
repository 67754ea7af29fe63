package com.rendavan.iannotate.model;

import com.dorvidex.android.library.whistle.model.TransportResponse;

/**
 * Receives the TransportResponse once a transport request has completed.
 */
public interface ResultListener {
    void onResult(TransportResponse result);
}
