package com.rendavan.annotation;

/**
 * onActivitiesUpdated runs outside the container lock; exceptions it throws are caught and logged.
 */
public interface ActivityListener
	{
	/**
	 * Called when the container's activity list is updated.
	 */
	void onActivitiesUpdated(final DocumentAnnotations a);

	void onAttached(final DocumentAnnotations a);
	}
