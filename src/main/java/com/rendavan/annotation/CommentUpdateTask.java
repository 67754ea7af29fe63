/*
 * Deferred task that applies a changed or removed annotation record to the document it belongs to,
 * then tells that document's observer. A deleted record is removed from the document. Otherwise,
 * under the document lock, the stored annotation with the same record id is swapped for a fresh
 * wrapper in both the pages list and the id map.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Record;

import java.util.List;

final class CommentUpdateTask implements Runnable
{
	final public void run() {
		Document document = owner.findAnnotationForNode(comment);
		Annotation2 annotation = new Annotation2(comment, document);
		// Nothing happens when the record resolves to no document or the document has no observer.
		if (owner.isVisible(annotation) && document != null && document.observer != null) {
			if (1 == Record.toInt(comment.getAttribute("deleted"))) {
				document.removeAnnotation(annotation);
				document.observer.onAnnotationRemoved(document, annotation);
			} else {
				synchronized (document.lock) {
					for (Annotation2 existing : (List<Annotation2>) document.pages) {
						if (existing.backend.recordId == annotation.backend.recordId) {
							document.pages.remove(existing);
							document.pages.add(annotation);
							document.pageMap.put(new Integer(annotation.backend.recordId), annotation);
							// Leaving the loop right after the swap keeps the iterator from
							// advancing over the list it just changed.
							break;
						}
					}
				}
				document.observer.onAnnotationChanged(document, annotation);
			}
		}
	}

	CommentUpdateTask(DocumentAnnotations _m, Record _comment) {
		owner = _m;
		comment = _comment;
	}

	final DocumentAnnotations owner;
	final Record comment;
}
