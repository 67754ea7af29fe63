/*
 * Handles the response to a share request. Success goes to SharePermissions.onShareResponse, which
 * reparses perms and then calls onSuccess. Failure calls the caller's onFailure and counts it, and
 * does nothing when no callback was given.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Connection;
import com.rendavan.bfserver.ResponseCallback;

final class ShareCallback implements ResponseCallback
{

    final SharePermissions owner;
    final ActionCallback callback;

    ShareCallback(SharePermissions sharepermissions, ActionCallback actioncallback)
    {
        owner = sharepermissions;
        callback = actioncallback;
    }

    @Override
    public final void onFailure()
    {
        if(callback != null)
        {
            callback.onFailure();
            getClass().getSimpleName();
            AppUtils.getClosedCount();
        }
    }

    @Override
    public final void onSuccess(Connection.Response response)
    {
        owner.onShareResponse(response, callback);
    }
}
