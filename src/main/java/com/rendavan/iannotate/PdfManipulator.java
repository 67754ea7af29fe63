/*
 * Contract for the host of a PDF view: it duplicates an annotation session and tracks reflow and
 * read mode for each path.
 */
package com.rendavan.iannotate;

import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.mupdf.MuPDFReflowView;

public interface PdfManipulator {

	void duplicateSession(DocumentAnnotations session);

	void onReflowModeChanged(MuPDFReflowView.ReflowViewMode mode);

	public MuPDFReflowView.ReflowViewMode getReflowViewMode(String path);

	boolean isReadMode(String path);

}
