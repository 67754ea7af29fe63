/*
 * Holds the fields filled in from a Box listing and maps them onto the CloudFile accessors. The
 * Box id serves as the remote id and the Box name as the drive name. The storage type is always
 * the Box constant.
 */
package com.rendavan.iannotate.model;

/**
 * A Box file or folder as the Box API lists it.
 */
public class BoxFileItem extends CloudFile {

	private static final long serialVersionUID = 1L;

	private String parentId;
	private String parentName;
	private String boxId;
	private String boxName;
	private String eTag;
	private String itemStatus;
	private Long fileSize;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setBoxId(String boxId) {
		this.boxId = boxId;
	}

	public String getBoxName() {
		return boxName;
	}

	public void setBoxName(String boxName) {
		this.boxName = boxName;
	}

	public String geteTag() {
		return eTag;
	}

	public void seteTag(String eTag) {
		this.eTag = eTag;
	}

	public String getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	/**
	 * setIsFolder only forwards to the inherited setFolder, so the folder flag is kept in
	 * CloudFile and not in this class.
	 */
	public void setIsFolder(boolean folder) {
		setFolder(folder);
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public String getRemoteId() {
		return boxId;
	}

	@Override
	public String getDriveName() {
		return boxName;
	}

	@Override
	public int getStorageType() {
		return IAnnotateFile.STORAGE_TYPE_BOX;
	}

	/**
	 * fileSize is a boxed Long returned unchanged, so getSize gives null until setFileSize is
	 * called with a value.
	 */
	@Override
	public Long getSize() {
		return fileSize;
	}

}
