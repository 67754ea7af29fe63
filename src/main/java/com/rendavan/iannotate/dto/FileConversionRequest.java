package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.FileItem;

import java.io.Serializable;

/**
 * Hands a local file to be converted to CloudFileDownloadService (as an intent extra).
 */
public class FileConversionRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private FileItem fileItem;

	public FileItem getFileItem() {
		return fileItem;
	}

	public void setFileItem(FileItem fileItem) {
		this.fileItem = fileItem;
	}
}
