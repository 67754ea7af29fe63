package com.rendavan.annotation;

/**
 * Called with the document lock held, possibly more than once.
 */
public interface DocumentAttachListener
	{
	/**
	 * Called when the document's file is attached.
	 */
	void onDocumentReady(Document a);
	}
