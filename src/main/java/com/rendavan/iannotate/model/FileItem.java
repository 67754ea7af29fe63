/*
 * Implements IAnnotateFile for device storage. Name, path and type are plain fields filled in by
 * callers. Folder status is read from the File itself, and the MIME type is derived from fileType.
 * The storage type is always internal. The PDF path and convert state are only stored here, so
 * callers set them and read them back as a conversion moves on.
 */
package com.rendavan.iannotate.model;

import java.io.File;

/**
 * A file on the device as the local browsers list it: its path, name, type and size, the PDF it
 * is converted to and how far that conversion is.
 */
public class FileItem implements IAnnotateFile {

	private static final long serialVersionUID = 1L;

	private File file;
	private String name;
	private String path;
	private String pdfFilePath;
	private String fileType;
	private long size;
	private boolean selected;
	private boolean errorOccured;
	private int sessionId;
	private int pageCount;
	private int fileConvertState;
	private int bitmapWidth;
	private int bitmapHeight;

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public boolean isFolder() {
		// The filesystem is checked on every call rather than a flag being stored. The answer is
		// false when no File is set, and false when the path does not exist or is a plain file.
		return file != null && file.isDirectory();
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPdfFilePath() {
		return pdfFilePath;
	}

	public void setPdfFilePath(String pdfFilePath) {
		this.pdfFilePath = pdfFilePath;
	}

	@Override
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	@Override
	public String getMimeType() {
		// The MIME type is looked up from the fileType string alone, not from the file's contents,
		// so a wrong or unset fileType gives whatever FileTypes maps that value to.
		return com.rendavan.iannotate.cloud.FileTypes.getMimeType(fileType);
	}

	@Override
	public Long getSize() {
		// The primitive size is boxed here, so unlike Box items this never returns null; an unset
		// size reads as 0.
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	@Override
	public boolean isErrorOccured() {
		return errorOccured;
	}

	@Override
	public void setErrorOccured(boolean isErrorOccured) {
		this.errorOccured = isErrorOccured;
	}

	@Override
	public int getSessionId() {
		return sessionId;
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public int getStorageType() {
		return STORAGE_TYPE_INTERNAL;
	}

	public int getFileConvertState() {
		return fileConvertState;
	}

	public void setFileConvertState(int fileConvertState) {
		this.fileConvertState = fileConvertState;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}
}
