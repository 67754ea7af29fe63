/*
 * Deferred task that reports a newly added document to the owner's listener through onPageChanged,
 * with a null third argument; it does nothing when no listener is set.
 */
package com.rendavan.annotation;

final class AnnotationAddTask implements Runnable
{
	final public void run() {
		if (owner.listener != null)
			owner.listener.onPageChanged(listener, annotation, null);
	}

	AnnotationAddTask(DocumentAnnotations _m, DocumentAnnotations _module, Document _anno) {
		owner = _m;
		listener = _module;
		annotation = _anno;
	}

	final DocumentAnnotations listener;
	final DocumentAnnotations owner;
	final Document annotation;
}
