/*
 * Pairs a session id with a document id as a small serializable value; the constructor sets both
 * ints, and setters can replace them later.
 */
package com.rendavan.iannotate.model;

import java.io.Serializable;

public class DocumentMeta implements Serializable {

	private int sessionId;
	private int documentId;

	public DocumentMeta(int sessionId, int documentId) {
		this.sessionId = sessionId;
		this.documentId = documentId;
	}

	public int getDocumentId() {
		return documentId;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setDocumentId(int documentId) {
		this.documentId = documentId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
}
