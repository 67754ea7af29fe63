/*
 * Response-code validator for the POST that creates a Google Drive remote in
 * RegisterGoogleDriveRemoteService; it accepts only HTTP 201, and 200 fails.
 */
package com.rendavan.iannotate.service;

import com.dorvidex.android.library.whistle.transport.HTTPTransport;

final class GoogleDriveCreateStatusCheck implements HTTPTransport.ResponseCodeValidator
{
    final RegisterGoogleDriveRemoteService service;
    
    GoogleDriveCreateStatusCheck(RegisterGoogleDriveRemoteService registergoogledriveremoteservice)
    {
        service = registergoogledriveremoteservice;
    }

    @Override
    public final boolean validateResponseCode(int i)
    {
        return i == 201;
    }
}
