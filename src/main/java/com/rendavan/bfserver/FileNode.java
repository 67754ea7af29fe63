/*
 * Pairs a file with a name, kind, rank and owning container, and reads or writes attributes
 * through its Record, so every change goes through Record.setAttribute and its persistence.
 */
package com.rendavan.bfserver;

import java.io.File;

public final class FileNode {
	public File file;
	public String kind;
	public String name;
	int rank;
	Container store;
	public Record record;

	FileNode(File file, String name, String kind, int rank, Record record, Container store) {
		this.store = store;
		this.record = record;
		this.file = file;
		this.name = name;
		this.kind = kind;
		this.rank = rank;
	}

	public final Object get(String key) {
		return record.getAttribute(key);
	}

	public final void set(Object value, String key) {
		record.setAttribute(value, key);
	}

	public final Record getLinked(String key) {
		return record.getLinkedRecord(key);
	}
}
