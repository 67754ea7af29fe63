/*
 * Bundles the current view mode, annotation type, annotation and view into one object with public
 * fields and no logic.
 */
package com.rendavan.iannotate.model;

import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.Annotation.Type;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.mupdf.MuPDFView.Mode;

public final class MuPDFSelection
{
	public Mode mode;
	public Type annotationType;
	public Annotation annotation;
	public MuPDFView view;
}
