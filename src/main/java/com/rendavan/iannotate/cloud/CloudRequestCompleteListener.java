/*
 * Single-method callback interface that hands a finished request's BaseResponse to its
 * implementer.
 */
package com.rendavan.iannotate.cloud;

import com.dorvidex.android.library.whistle.model.BaseResponse;

public interface CloudRequestCompleteListener {
    void onCloudRequestComplete(BaseResponse response);
}
