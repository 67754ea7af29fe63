package com.rendavan.iannotate.model;

/**
 * A Google Drive folder's place in the folder tree: its id, title, parent and whether it is the
 * drive's root.
 */
public class GDFolder {

	private String id;
	private String title;
	private String parentId;
	private boolean root;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}
}
