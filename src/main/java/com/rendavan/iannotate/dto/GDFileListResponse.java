/*
 * Holds one page of a file listing: the IAnnotateFile entries and a link to the next page. Entries
 * can be given all at once or added one by one; nextPageLink stays null until set.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.IAnnotateFile;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.Request;

import java.util.ArrayList;

public class GDFileListResponse extends BaseResponse {
	
	private ArrayList<IAnnotateFile> fileList;
	private String nextPageLink;

	public GDFileListResponse(Request request) {
		super(request);
	}
	
	public ArrayList<IAnnotateFile> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<IAnnotateFile> fileList) {
		this.fileList = fileList;
	}
	
	/**
	 * The list is made lazily on the first add, so a response that never receives files keeps
	 * fileList null rather than an empty list.
	 */
	public void addFile(IAnnotateFile file) {
		if (this.fileList == null) {
			fileList = new ArrayList<IAnnotateFile>();
		}
		fileList.add(file);
	}

	public String getNextPageLink() {
		return nextPageLink;
	}

	public void setNextPageLink(String nextPageLink) {
		this.nextPageLink = nextPageLink;
	}
}
