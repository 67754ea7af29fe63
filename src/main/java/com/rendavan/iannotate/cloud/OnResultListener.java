package com.rendavan.iannotate.cloud;

import com.dorvidex.android.library.whistle.model.BaseResponse;

/**
 * Single-method callback receiving a BaseResponse.
 */
public interface OnResultListener {
    void onResult(BaseResponse response);
}
