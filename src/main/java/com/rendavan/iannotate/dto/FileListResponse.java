package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.IAnnotateFile;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.BaseResponse;

import java.util.ArrayList;

/**
 * A model class to hold an ArrayList of files
 * A typed transport response that is used to load a list of 
 * remote files.
 */
public final class FileListResponse extends BaseResponse {
	/**
	 * Starts empty. Elements are expected to be IAnnotateFile, as added by addFile.
	 */
	public ArrayList files = new ArrayList();
	/**
	 * Current page info for pagination.
	 */
	public int page;
	
	/**
	 * The total number of records.
	 */
	public int total;
	/**
	 * Name of the current folder.
	 */
	public String name;
	/**
	 * Total records.
	 */
	public int count;
	/**
	 * Folder is shared.
	 */
	public boolean isShared;

	public FileListResponse(Request request) {
		super(request);
	}
	
	/**
	 * Adds the file to the list.
	 * 
	 * @param cloudFile
	 */
	public final void addFile(IAnnotateFile cloudFile) {
        // files is public and may have been set to null, so it is recreated before adding.
        if(files == null) {
        	files = new ArrayList<IAnnotateFile>();
        }
        // There is no duplicate check. Adding the same file twice lists it twice.
        files.add(cloudFile);
    }
}
