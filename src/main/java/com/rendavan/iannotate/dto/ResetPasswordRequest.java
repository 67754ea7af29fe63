/*
 * Builds the form-style query string for a password-reset call from a single public email field.
 */
package com.rendavan.iannotate.dto;

import android.net.Uri;
import android.text.TextUtils;

import com.dorvidex.android.library.whistle.model.BaseRequest;

public class ResetPasswordRequest extends BaseRequest {

    public static final String KEY_USER = "user";

    public static final String KEY_EMAIL = "email";

    public static final String NAME = "Reset Password";

    public String email;

    public ResetPasswordRequest() {
        super(NAME);
    }

    public String getQueryString() {
        String requestString = "";
        if (!TextUtils.isEmpty(email)) {
            requestString += KEY_USER + "[" + KEY_EMAIL + "]=" + Uri.encode(email);
        }
        if (requestString.endsWith("&")) {
            requestString = requestString.substring(0, requestString.length() - 1);
        }

        return requestString;
    }

}
