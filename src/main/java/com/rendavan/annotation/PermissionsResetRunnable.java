/*
 * Runnable that clears the target's permissions by passing null to setPermissions, then reports
 * the target as changed to the owner's listener and to its document store's listener, skipping
 * whichever is null.
 */
package com.rendavan.annotation;

final class PermissionsResetRunnable implements Runnable
{
	final DocumentAnnotations owner;
	final DocumentAnnotations target;

	PermissionsResetRunnable(final DocumentAnnotations dc, final DocumentAnnotations d)
	{
		this.owner = dc;
		this.target = d;
	}

    @Override
	public final void run()
	{
		this.target.setPermissions(null);
        
		if(this.owner.listener != null)
		{
			this.owner.listener.onContainerChanged(this.target);
		}
		if(this.owner.documentStore != null && this.owner.documentStore.listener != null)
		{
			this.owner.documentStore.listener.onSessionChanged(this.target);
		}
	}
}
