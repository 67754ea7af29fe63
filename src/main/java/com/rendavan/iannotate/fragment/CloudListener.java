/*
 * Declares one callback that receives an array of Document objects to open.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.ia4.Document;

public interface CloudListener {
	public void openDocuments(Document[] documents);
}
