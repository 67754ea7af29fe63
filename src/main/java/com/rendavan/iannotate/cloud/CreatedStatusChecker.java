/*
 * Response code check for remote registration: only HTTP 201 Created counts as success, so even
 * 200 is rejected.
 */
package com.rendavan.iannotate.cloud;

final class CreatedStatusChecker implements com.dorvidex.android.library.whistle.transport.HTTPTransport.ResponseCodeValidator {
    @Override
    public final boolean validateResponseCode(int statusCode) {
        return statusCode == 201;
    }
}
