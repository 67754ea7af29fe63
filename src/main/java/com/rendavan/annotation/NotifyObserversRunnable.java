/*
 * Runnable that, when run, calls notifyObservers on the DocumentAnnotations it was built with.
 */
package com.rendavan.annotation;

final class NotifyObserversRunnable implements Runnable
{
	final DocumentAnnotations owner;

	NotifyObserversRunnable(final DocumentAnnotations dc)
	{
		this.owner = dc;
	}

    @Override
	public final void run()
	{
		this.owner.notifyObservers();
	}
}
