/*
 * Deferred task, posted after an object removal, that makes the owner notify its activity
 * observers.
 */
package com.rendavan.annotation;

final class ObserverRefreshTask implements Runnable
{
	final public void run() { owner.notifyObservers(); }
	
	ObserverRefreshTask(DocumentAnnotations m) {
		owner = m;
	}
	
	final DocumentAnnotations owner;
}
