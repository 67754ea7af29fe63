/*
 * Response linked to a logout Request, adding no fields to its superclass.
 */
package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.Request;

public class LogoutResponse extends BaseResponse {

    public LogoutResponse(Request request) {
        super(request);
    }

}
