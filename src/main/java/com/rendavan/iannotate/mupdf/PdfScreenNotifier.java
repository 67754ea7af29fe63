/*
 * Callbacks a PDF screen uses to start annotation modes, report saves and check tier validity.
 */
package com.rendavan.iannotate.mupdf;

public interface PdfScreenNotifier {
	
	public void triggerAnnotationMode(Annotation.Type type, AnnotationMeta meta);
	public void onAnnotationSaveComplete(Annotation.Type type);
	public boolean isValidDocForCurrentTier();
	
}
