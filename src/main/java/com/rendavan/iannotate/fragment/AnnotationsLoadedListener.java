/*
 * Completion callback that runs once PdfFragment's annotations finish loading. It hands every
 * annotation from the reader view, and the page count, to the landmark view if one exists; the
 * result object is ignored.
 */
package com.rendavan.iannotate.fragment;

import java.util.ArrayList;

import com.rendavan.iannotate.model.CompletionCallback;

final class AnnotationsLoadedListener implements CompletionCallback
{
	final PdfFragment owner;

	AnnotationsLoadedListener(PdfFragment pdfFragment)
	{
		owner = pdfFragment;
	}

	public final void onComplete(Object o)
	{
		ArrayList annotations = owner.readerView.getAllIA4Annotations();
		if (owner.landmarkView != null)
		{
			owner.landmarkView.setAnnotationsList(annotations);
			owner.landmarkView.setTotalPages(owner.core.countPages());
		}
	}
}
