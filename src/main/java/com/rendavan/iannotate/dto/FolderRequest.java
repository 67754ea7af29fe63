package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseRequest;

import java.util.ArrayList;

/**
 * A model class used for creating a request to create a folder.
 */
public class FolderRequest extends BaseRequest {

	public static final String TAG = FolderRequest.class.getSimpleName();
	
	/**
	 * The name of the folder
	 */
	public String name;
	/**
	 * The files of the folder.
	 */
	public ArrayList files;

	/**
	 * The folder name becomes the request name. The public name field is not set here and stays
	 * null.
	 */
	public FolderRequest(String name) {
		super(name);
	}
}
