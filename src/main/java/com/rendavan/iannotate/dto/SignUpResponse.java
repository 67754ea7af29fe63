/*
 * Sign-up result holding one User, null until setUserAccess stores it, and the getter returns that
 * same reference.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.User;
import com.dorvidex.android.library.whistle.model.Request;

public class SignUpResponse extends BaseResponse {

    private User user;

    public SignUpResponse(Request request) {
        super(request);
    }

    public User getUserAccess() {
        return user;
    }

    public void setUserAccess(User accessUser) {
        this.user = accessUser;
    }

}
