/*
 * Callbacks from a page view for annotation saves, single taps and context-menu clicks, plus a
 * tier validity query.
 */
package com.rendavan.iannotate.mupdf;

public interface PDFPageViewListener {
	
	void onAnnotationSaveComplete(Annotation.Type type);

	void onPdfPageSingleTap();

	void onContextMenuClick(Annotation.Type type, AnnotationMeta meta);

	public boolean isValidDocForCurrentTier();
}
