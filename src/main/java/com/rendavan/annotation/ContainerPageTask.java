/*
 * Runnable that, when run, passes a document change to the owner container's listener, with the
 * annotations container and document captured at construction. It does nothing when no listener is
 * set.
 */
package com.rendavan.annotation;

final class ContainerPageTask implements Runnable
	{
	ContainerPageTask(DocumentAnnotations container, DocumentAnnotations bag, Document page)
		{
		this.owner = container;

		this.annotations = bag;
		this.document = page;
		}
	
	final DocumentAnnotations owner, annotations;
	final Document document;

	@Override
	public final void run()
		{
		if(owner.listener != null)
			owner.listener.onDocumentChanged(this.annotations, this.document);
		}
	}
