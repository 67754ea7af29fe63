/*
 * Response-code validator that accepts only HTTP 200 and rejects every other code, including other
 * 2xx codes; it keeps the BoxRefreshTokenService it was built with.
 */
package com.rendavan.iannotate.service;

import com.dorvidex.android.library.whistle.transport.HTTPTransport;

final class BoxRefreshTokenStatusCheck implements HTTPTransport.ResponseCodeValidator
{
    final BoxRefreshTokenService service;
    
    BoxRefreshTokenStatusCheck(BoxRefreshTokenService boxrefreshtokenservice)
    {
        service = boxrefreshtokenservice;
    }

    @Override
    public final boolean validateResponseCode(int i)
    {
        return i == 200;
    }
}
