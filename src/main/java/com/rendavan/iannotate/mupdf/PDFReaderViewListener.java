/*
 * Callbacks for scrolling down, scrolling up, and reaching the first page.
 */
package com.rendavan.iannotate.mupdf;

public interface PDFReaderViewListener {
	public void onScrollDown();
	public void onScrollUp();
	public void onFirstPageReached();
}
