/*
 * Links annotations held in a session, as ia4 Session and Annotation objects, to the mupdf
 * Annotation objects drawn on pages. One method fetches the mupdf annotations for a page at a
 * given width and height. The other methods notify the implementer when annotations are added,
 * updated or deleted in a session, or when a page's session changes.
 */
package com.rendavan.iannotate.model;

import android.graphics.PointF;

import com.rendavan.ia4.Annotation;
import com.rendavan.ia4.Session;

import java.util.ArrayList;

public interface SessionAnnotationBridge {
	/**
	 * Returns mupdf Annotation objects, unlike the ia4 Annotation type that the callbacks below
	 * take.
	 */
	ArrayList<com.rendavan.iannotate.mupdf.Annotation> getAnnotationForPage(
			int pageNo, int width, int height);
	
	void onAnnotationAddedToSession(Session session, 
			Annotation annotation, PointF pageResolution);
	
	void onAnnotationUpdatedInSession(Session session,
			Annotation annotation);
	
	void onAnnotationDeletedFromSession(Session session,
			Annotation annotation);
	
	void onSessionUpdated(int pageNo);

	void onAnnotationAdded(Annotation annotation, int pageNo, int width,
			int height);

}
