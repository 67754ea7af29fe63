package com.rendavan.annotation;

/**
 * Posted tasks call these methods only while the container's listener is still set.
 */
public interface ContainerListener
	{
	/**
	 * Called when a document changes.
	 */
	void onDocumentChanged(DocumentAnnotations a, Document page);

	/**
	 * Called when a page changes.
	 */
	void onPageChanged(DocumentAnnotations a, Document page, Object args);

	/**
	 * Called when the container changes.
	 */
	void onContainerChanged(DocumentAnnotations object);
	
	void onChanged();
	}
