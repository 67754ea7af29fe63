package com.rendavan.iannotate.service;

import com.dorvidex.android.library.whistle.transport.StatusCodeValidator;

/**
 * A Box token refresh counts as successful only on HTTP 200. Every other status, including other
 * 2xx codes, is rejected.
 */
final class BoxRefreshTokenStatusCheck implements StatusCodeValidator
{
    final BoxRefreshTokenService service;
    
    BoxRefreshTokenStatusCheck(BoxRefreshTokenService boxrefreshtokenservice)
    {
        service = boxrefreshtokenservice;
    }

    @Override
    public final boolean isValidStatus(int i)
    {
        return i == 200;
    }
}
