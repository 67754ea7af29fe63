/*
 * Groups an annotation with its page view, view mode and annotation type in public fields that any
 * holder can change.
 */
package com.rendavan.iannotate.model;

import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFView;

public class AnnotationHelper {

	public Annotation annotation;
	public MuPDFView.Mode mode;
	public MuPDFView pageView;
	
	public Annotation.Type type;

	
}
