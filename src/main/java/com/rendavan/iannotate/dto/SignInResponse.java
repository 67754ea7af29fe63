/*
 * Sign-in result holding one User stored by setUserAccess, and getUserAccess returns null until
 * then.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.User;
import com.dorvidex.android.library.whistle.model.Request;

public class SignInResponse extends BaseResponse {

    private User user;

    public SignInResponse(Request request) {
        super(request);
    }

    public void setUserAccess(User accessUser) {
        this.user = accessUser;
    }

    public User getUserAccess() {
        return user;
    }
}
