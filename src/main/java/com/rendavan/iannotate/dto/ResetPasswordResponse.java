/*
 * Response linked to a reset-password Request, adding no fields to its superclass.
 */
package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;

public class ResetPasswordResponse extends BaseResponse {

    public ResetPasswordResponse(Request request) {
        super(request);
    }

}
