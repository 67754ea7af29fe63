package com.rendavan.iannotate.model;

import com.dorvidex.android.library.whistle.model.BaseResponse;

/**
 * Receives the BaseResponse once a transport request has completed.
 */
public interface ResultListener {
    void onResult(BaseResponse result);
}
