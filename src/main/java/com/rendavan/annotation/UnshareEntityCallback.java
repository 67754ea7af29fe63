/*
 * Handles the response to an unshare request for one entity. Success goes to onShareResponse,
 * which reparses and calls the caller's onSuccess. Failure goes to the caller's onFailure, and a
 * null callback is skipped.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Connection;
import com.rendavan.bfserver.ResponseCallback;

final class UnshareEntityCallback implements ResponseCallback
{

    final SharePermissions owner;
    final ActionCallback callback;

    UnshareEntityCallback(SharePermissions sharepermissions, ActionCallback actioncallback)
    {
        owner = sharepermissions;
        callback = actioncallback;
    }

    @Override
    public final void onFailure()
    {
        if(callback != null)
            callback.onFailure();
    }

    @Override
    public final void onSuccess(Connection.Response response)
    {
        owner.onShareResponse(response, callback);
    }
}
