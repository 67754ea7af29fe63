package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.DocumentAnnotations;

/**
 * The interface to indicate a session is clicked
 * 
 *
 */
public interface SessionManipulator {
	/**
	 * Indicates that the session has been clicked
	 * 
	 * @param session The session clicked.
	 * 
	 */
	void onSessionClicked(DocumentAnnotations session);
}
