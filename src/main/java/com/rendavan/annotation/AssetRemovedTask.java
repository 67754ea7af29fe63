package com.rendavan.annotation;

import com.rendavan.bfserver.FileNode;
import com.rendavan.bfserver.Record;

/**
 * Applies one synced file node to its matching annotation. The owner's observers are notified even
 * when no annotation has the record id.
 */
final class AssetRemovedTask implements Runnable
{
	final DocumentAnnotations owner;
	final FileNode node;

	AssetRemovedTask(final DocumentAnnotations dc, final FileNode node)
	{
		this.owner = dc;
		this.node = node;
	}

	@Override
    public final void run()
	{
		DocumentAnnotations dc = this.owner;
		FileNode fn = this.node;
		
		Document d = dc.findAnnotationById(fn.record.recordId);
		if(d != null)
		{
			// A node flagged as deleted removes the annotation, otherwise its observer is told of the change
			if(1 == Record.toInt(fn.get("deleted")))
			{
				dc.removeAnnotation(d);
			}
			else if(d.observer != null)
			{
				d.observer.onDocumentChanged(d);
			}
		}
		dc.notifyObservers();
	}
}
