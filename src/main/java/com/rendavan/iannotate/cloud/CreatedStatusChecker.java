package com.rendavan.iannotate.cloud;

/**
 * Accepts only 201 Created. Any other status, including 200, fails validation.
 */
final class CreatedStatusChecker implements com.dorvidex.android.library.whistle.transport.ResponseValidator {
    @Override
    public final boolean isValid(int statusCode) {
        return statusCode == 201;
    }
}
