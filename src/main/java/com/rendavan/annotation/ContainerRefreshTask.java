/*
 * Runnable that calls notifyObservers on the captured container when it runs.
 */
package com.rendavan.annotation;

final class ContainerRefreshTask implements Runnable
	{
	ContainerRefreshTask(final DocumentAnnotations owner)
		{
		this.owner = owner;
		}
	
	final DocumentAnnotations owner;

	@Override
	public void run()
		{
		this.owner.notifyObservers();
		}
	}
