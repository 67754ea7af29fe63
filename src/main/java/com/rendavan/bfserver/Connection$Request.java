package com.rendavan.bfserver;

import java.util.HashMap;

/**
 * The map entries are the request parameters. The fields only choose how execute sends the
 * request.
 */
public class Connection$Request extends HashMap {
	String m_requestType;
	boolean m_allow404; 
	boolean m_download;
	String m_filePath;
	boolean m_isLogin;
	boolean m_userInitiated;

	public Connection$Request(String requestType) {
		this.m_requestType = requestType;
	}

	public Connection$Request(String requestType, boolean allow404) {
		this.m_requestType = requestType;
		this.m_allow404 = allow404;
	}

	/**
	 * A non-null filePath makes this a file transfer. With download set it is a GET into that
	 * path, otherwise a PUT from it.
	 */
	Connection$Request(String requestType, boolean allow404, boolean isLogin, String filePath, boolean download) {
		this.m_requestType = requestType;
		this.m_allow404 = allow404;
		this.m_isLogin = isLogin;
		m_filePath = filePath;
		m_download = download;
	}

	public void setUserInitiated(boolean userInitiated) {
		m_userInitiated = userInitiated;
	}
}
