/*
 * Callback for annotation selection, edit and edit-done events, which also supplies a Document to
 * its caller.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.annotation.Document;

public interface OnAnnotationEditListener {
	void onAnnotationSelected(Annotation a);
	void onAnnotationEditDone(Annotation a);
	void onAnnotationEdited(Annotation a);
	Document getDocument();
}
