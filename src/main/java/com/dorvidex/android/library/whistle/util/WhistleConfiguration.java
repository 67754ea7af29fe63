package com.dorvidex.android.library.whistle.util;

/**
 * The Class WhistleConfiguration to provide configuration of Whistle.
 *
 *
 */
public class WhistleConfiguration {
	/** Sync request mode */
	public static final int SYNC = 0;
	/** Async request mode */
	public static final int ASYNC = 1;
	/** XML response type */
	public static final int XML = 0;
	/** Json response type */
	public static final int JSON = 1;
	/** request source as mock objects (response is mock object) */
	public static final int REQUEST_SOURCE_OBJECT_MOCK = 0;
	/** request source as dispatch to server (response is actual server object) */
	public static final int REQUEST_SOURCE_WEB = 1;
	
	/**
	 * Unset int fields default to 0, which equals SYNC, XML and REQUEST_SOURCE_OBJECT_MOCK, so an
	 * unconfigured instance reports those values.
	 */
	private int requestType;
	private int requestSync;
	private int responseType;
	/**
	 * Null until setRequestUrl is called.
	 */
	private String requestUrl;
	
	/** Activates Audit Logging for the requests */
	private boolean audit = false;

	/**
	 * Sets the request type.
	 *
	 * @param requestType
	 *            the new request type
	 */
	public void setRequestType(int requestType) {
		// Any int is stored unchecked. The constant groups share the values 0 and 1, so a constant
		// from the wrong group is accepted without notice.
		this.requestType = requestType;
	}

	/**
	 * Gets the request type.
	 *
	 * @return the request type
	 */
	public int getRequestType() {
		return requestType;
	}

	/**
	 * Sets the request sync.
	 *
	 * @param requestSync
	 *            the new request sync
	 */
	public void setRequestSync(int requestSync) {
		this.requestSync = requestSync;
	}

	/**
	 * Gets the request sync.
	 *
	 * @return the request sync
	 */
	public int getRequestSync() {
		return requestSync;
	}

	/**
	 * Sets the response type.
	 *
	 * @param responseType
	 *            the new response type
	 */
	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	/**
	 * Gets the response type.
	 *
	 * @return the response type
	 */
	public int getResponseType() {
		return responseType;
	}
	/**
	 * Checks if is audit.
	 *
	 * @return true, if is audit
	 */
	public boolean isAudit() {
		return audit;
	}

	/**
	 * Sets the audit.
	 *
	 * @param audit
	 *            the new audit
	 */
	public void setAudit(boolean audit) {
		this.audit = audit;
	}

	/**
	 * Sets the Remote URL of the service gateway
	 * @param url
	 *            the new request URL
	 */
	public void setRequestUrl(String url) {
		// Stored as given, with no check for null or an empty string.
		this.requestUrl = url;
	}

	/**
	 * Gets the Remote URL of the service gateway
	 * @return the request url
	 */
	public String getRequestUrl() {
		return requestUrl;
	}
}
