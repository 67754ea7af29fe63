package com.dorvidex.android.library.whistle.transport;

import org.apache.http.Header;
import org.apache.http.params.HttpParams;

/**
 * An interface to implement to provide Headers and HTTPParameters to the Transport classes
 *
 */
public interface HTTPPropertiesProvider {

	/**
	 * Receives the asking transport, so headers and params can differ per transport.
	 */
	Header[] getHeaders(final HTTPTransport transport);

	HttpParams getHttpParams(final HTTPTransport transport);
}
