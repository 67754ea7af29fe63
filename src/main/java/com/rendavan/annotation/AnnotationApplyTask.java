/*
 * Deferred task that makes one document notify its own observers; it is posted after an asset
 * change matches that document.
 */
package com.rendavan.annotation;

final class AnnotationApplyTask implements Runnable
{
	final public void run() { annotation.notifyObservers(); }
	
	AnnotationApplyTask(DocumentAnnotations _m, Document _a) {
		owner = _m;
		annotation = _a;
	}
	
	final DocumentAnnotations owner;
	final Document annotation;
}
