/*
 * Deferred task that runs the owner's notifyObservers on the queue it is posted to.
 */
package com.rendavan.annotation;

final class ObserverNotifyTask implements Runnable
{
	final public void run() { owner.notifyObservers(); }
	
	ObserverNotifyTask(DocumentAnnotations m) {
		owner = m;
	}
	
	final DocumentAnnotations owner;
}
