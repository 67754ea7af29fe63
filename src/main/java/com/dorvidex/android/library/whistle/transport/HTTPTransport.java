package com.dorvidex.android.library.whistle.transport;

import android.content.Context;

import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.codec.StringPayload;
import com.dorvidex.android.library.whistle.exception.NoNetworkException;
import com.dorvidex.android.library.whistle.exception.TransportException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends an encoded request to one URL with one HTTP method over HttpURLConnection and returns the
 * reply body as a {@link StringTransportResult}. A reply whose status the validator rejects (by
 * default anything outside 2xx) is thrown as a {@link TransportException} carrying the reply.
 */
public class HTTPTransport implements Transport {

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}

	/**
	 * Decides which status codes count as a successful reply.
	 */
	public interface ResponseCodeValidator {
		boolean validateResponseCode(int responseCode);
	}

	private static final int DEFAULT_TIMEOUT = 30000;

	private final String url;
	private final HttpMethod httpMethod;
	private final HTTPPropertiesProvider propertiesProvider;
	private ResponseCodeValidator responseCodeValidator;

	public HTTPTransport(String url, HttpMethod httpMethod, HTTPPropertiesProvider propertiesProvider) {
		this.url = url;
		this.httpMethod = httpMethod;
		this.propertiesProvider = propertiesProvider;
	}

	public void setResponseCodeValidator(ResponseCodeValidator responseCodeValidator) {
		this.responseCodeValidator = responseCodeValidator;
	}

	@Override
	public TransportResult send(EncodingResult encodingResult, Context cntx) throws Exception {
		if (cntx != null && !HTTPUtils.isNetworkAvailable(cntx)) {
			throw new NoNetworkException("No network connection");
		}
		HttpURLConnection connection = open();
		try {
			String body = encodingResult instanceof StringPayload ? ((StringPayload) encodingResult).value : null;
			if (body != null && (httpMethod == HttpMethod.POST || httpMethod == HttpMethod.PUT)) {
				if (connection.getRequestProperty("Content-Type") == null) {
					connection.setRequestProperty("Content-Type", "application/json");
				}
				connection.setDoOutput(true);
				byte[] bytes = body.getBytes("UTF-8");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			int code = connection.getResponseCode();
			String message = connection.getResponseMessage();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String response = null;
			if (in != null) {
				try {
					response = HTTPUtils.convertStreamToString(in);
				} finally {
					in.close();
				}
			}
			StringTransportResult result = new StringTransportResult(code, message, response);
			if (!isValid(code)) {
				throw new TransportException("HTTP " + code + " " + message + " for " + httpMethod + " " + url, null, result);
			}
			return result;
		} finally {
			connection.disconnect();
		}
	}

	@Override
	public TransportResult downloadImage(Context cntx) throws Exception {
		throw new UnsupportedOperationException("HTTPTransport sends text requests only");
	}

	private boolean isValid(int code) {
		if (responseCodeValidator != null) {
			return responseCodeValidator.validateResponseCode(code);
		}
		return code >= 200 && code < 300;
	}

	private HttpURLConnection open() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(httpMethod.name());
		connection.setUseCaches(false);
		int connectTimeout = DEFAULT_TIMEOUT;
		int readTimeout = DEFAULT_TIMEOUT;
		if (propertiesProvider != null) {
			HttpParams params = propertiesProvider.getHttpParams(this);
			if (params != null) {
				connectTimeout = HttpConnectionParams.getConnectionTimeout(params);
				readTimeout = HttpConnectionParams.getSoTimeout(params);
			}
			Header[] headers = propertiesProvider.getHeaders(this);
			if (headers != null) {
				for (Header header : headers) {
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
		}
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		return connection;
	}
}
