/*
 * Callback receiving the BaseResponse once fetching files has finished.
 */
package com.rendavan.iannotate.model;

import com.dorvidex.android.library.whistle.model.BaseResponse;

public interface OnFileFetchCompleteListener {
    public void onFileFetchingComplete(BaseResponse response);
}
