/*
 * Holds one queued session request: the document to open and whether its file is hidden once the
 * session exists.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.model.IADoc;

import java.io.Serializable;

class PdfActivity$SessionInfo implements Serializable {

	public IADoc iaDoc;
	public boolean deleteFileAfterSessionCreated;
	final PdfActivity outer;

	PdfActivity$SessionInfo(PdfActivity pdfActivity) {
		outer = pdfActivity;
	}
}
