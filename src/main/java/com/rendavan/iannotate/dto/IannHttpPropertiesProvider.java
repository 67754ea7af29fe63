/*
 * Turns parallel arrays of header names and values into Apache HttpClient headers for the
 * transport.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.util.AppLog;
import com.dorvidex.android.library.whistle.transport.HTTPPropertiesProvider;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;

public class IannHttpPropertiesProvider implements HTTPPropertiesProvider {
	private static final String TAG = IannHttpPropertiesProvider.class
			.getSimpleName();
	/**
	 * Parallel arrays: values[i] belongs to keys[i], so values must be at least as long as keys.
	 */
	String[] keys, values;

	public IannHttpPropertiesProvider(String[] headers, String[] values) {
		this.keys = headers;
		this.values = values;
	}

	@Override
	public Header[] getHeaders(HTTPTransport transport) {
		// The header count follows keys.length, so any values beyond that are ignored.
		Header[] headers = new Header[keys.length];
		for (int i = 0; i < headers.length; i++) {
			// header values carry auth tokens, so only the key is logged
			AppLog.d(TAG, keys[i]);
			Header header = new BasicHeader(keys[i], values[i]);
			headers[i] = header;
		}

		return headers;
	}

	@Override
	public HttpParams getHttpParams(HTTPTransport transport) {
		return null;
	}

}
