/*
 * Callback fired with the page index and the annotation index of a deleted annotation.
 */
package com.rendavan.iannotate.model;

public interface OnAnnotationDeleteListener {

	public void onAnnotationDeleted(int pageIndex,int annotIndex);
	
}
