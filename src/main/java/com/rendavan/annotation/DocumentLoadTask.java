/*
 * Runnable that calls Document.notifyObservers again. Document posts it when called off the UI
 * queue.
 */
package com.rendavan.annotation;

final class DocumentLoadTask implements Runnable
	{
	DocumentLoadTask(final Document owner)
		{
		this.document = owner;
		}
	
	final Document document;

	@Override
	public void run()
		{
		document.notifyObservers();
		}
	}
