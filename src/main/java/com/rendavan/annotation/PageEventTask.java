/*
 * Runnable that passes a page change and its extra argument to the owner container's listener,
 * read when the task runs. It is skipped when that listener is null.
 */
package com.rendavan.annotation;

final class PageEventTask implements Runnable
	{
	PageEventTask(DocumentAnnotations container, DocumentAnnotations bag, Document page, Object args)
		{
		this.owner = container;

		this.annotations = bag;
		this.document = page;
		this.value = args;
		}

	final DocumentAnnotations owner, annotations;
	final Document document;
	final Object value;

	@Override
	public final void run()
		{
		if(owner.listener != null)
			owner.listener.onPageChanged(this.annotations, this.document, this.value);
		}
	}
