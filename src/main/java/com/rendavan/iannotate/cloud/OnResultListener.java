package com.rendavan.iannotate.cloud;

import com.dorvidex.android.library.whistle.model.TransportResponse;

/**
 * Single-method callback receiving a TransportResponse.
 */
public interface OnResultListener {
    void onResult(TransportResponse response);
}
