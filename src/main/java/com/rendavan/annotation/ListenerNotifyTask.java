/*
 * Deferred task that tells the owner's listener its container changed, then notifies the owner's
 * activity observers; the listener step is skipped when none is set.
 */
package com.rendavan.annotation;

final class ListenerNotifyTask implements Runnable
{
	final public void run() {
		if (owner.listener != null)
			owner.listener.onContainerChanged(listener);
		owner.notifyObservers();
	}

	ListenerNotifyTask(DocumentAnnotations _m, DocumentAnnotations _module) {
		owner = _m;
		listener = _module;
	}

	final DocumentAnnotations listener;
	final DocumentAnnotations owner;
}
