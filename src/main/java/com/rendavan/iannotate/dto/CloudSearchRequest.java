/*
 * Carries a cloud search: the text to look for and the list of Remote connections to search it on.
 * These travel on a BaseRequest named by the constructor argument, and REQUEST_NAME holds this
 * class's simple name.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.Remote;
import com.dorvidex.android.library.whistle.model.BaseRequest;

import java.util.ArrayList;

public class CloudSearchRequest extends BaseRequest {

	public static final String REQUEST_NAME = CloudSearchRequest.class.getSimpleName();
	private String searchText;
	private ArrayList<Remote> remoteConnectionList;

	public CloudSearchRequest(String name) {
		super(name);
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public ArrayList<Remote> getRemoteConnectionList() {
		return remoteConnectionList;
	}

	public void setRemoteConnectionList(ArrayList<Remote> remoteConnectionList) {
		this.remoteConnectionList = remoteConnectionList;
	}

}
