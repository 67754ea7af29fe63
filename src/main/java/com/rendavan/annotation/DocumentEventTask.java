/*
 * Runnable that reports an added annotation to the document's observer. The observer is read when
 * the task runs, not when it is built, and nothing happens if it is null.
 */
package com.rendavan.annotation;

final class DocumentEventTask implements Runnable
	{
	DocumentEventTask(final DocumentAnnotations container, final Document document, final Annotation2 annotate)
		{
		this.owner = container;
		this.document = document;
		this.annotation = annotate;
		}
	
	final DocumentAnnotations owner;
	final Document document;
	final Annotation2 annotation;

	@Override
	public final void run()
		{
		if(document.observer != null)
			document.observer.onAnnotationAdded(document, annotation);
		}
	}
