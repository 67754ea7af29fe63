/*
 * Backend callback for an activity request. A response is posted as a SyncTask that applies it to
 * the owner container later. A failure is only logged, and the container's activities stay
 * unchanged.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Connection.Response;
import com.rendavan.bfserver.ResponseCallback;

final class SyncCallback implements ResponseCallback
	{
	SyncCallback(final DocumentAnnotations owner)
		{
		this.owner = owner;
		}
	
	final DocumentAnnotations owner;
	
	// Apply the activity response in a posted task
	@Override
	public void onSuccess(final Response response)
		{
		AppUtils.postRunnable(AppUtils.safeRunnable(new SyncTask(this, response)));
		}
	
	@Override
	public void onFailure()
		{
		this.getClass().getSimpleName();
		AppUtils.logError();
		}
	}
