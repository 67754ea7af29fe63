package com.rendavan.annotation;

/**
 * onAnnotationAdded arrives through a posted DocumentEventTask and is delivered only while the
 * document's observer is set.
 */
public interface DocumentObserver
	{
	/**
	 * Called when the document changes.
	 */
	void onDocumentChanged(Document page);

	/**
	 * Called when an annotation is added.
	 */
	void onAnnotationAdded(Document page, Annotation2 annotation);

	/**
	 * Called when an annotation changes.
	 */
	void onAnnotationChanged(Document page, Annotation2 annotation);

	/**
	 * Called when an annotation is removed.
	 */
	void onAnnotationRemoved(Document page, Annotation2 annotation);
	
	/**
	 * Called when a comment is added.
	 */
	void onCommentAdded(Document page, CommentInfo comment);
	}
