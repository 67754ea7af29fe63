package com.rendavan.bfserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the top-level keys of the parsed JSON body, plus the status code and the request it
 * answers.
 */
public class Connection$Response extends HashMap {
	private String m_error;
	private Connection$Request m_request;
	private int m_statusCode;

	Connection$Response(Connection$Request request, int code) {
		this.m_request = request;
		this.m_statusCode = code;
	}

	public String error() {
		return m_error;
	}

	/**
	 * The typed getters return 0 or null when the key is missing or holds another type. Numbers
	 * parsed from a JSON body arrive as Double, which intValue does not accept; Record.toInt does.
	 */
	public int intValue(String key) {
		if (null != key) {
			Object value = get(key);
			if (null != value && value instanceof Integer) {
				return (Integer) value;
			}
		}
		return 0;
	}

	public List listValue(String key) {
		if (null != key) {
			Object value = get(key);
			if (null != value) {
				if (value instanceof List) {
					return (List) value;
				}
			}
		}
		return null;
	}

	public Map mapValue(String key) {
		if (null != key) {
			Object value = get(key);
			if (null != value) {
				if (value instanceof Map) {
					return (Map) value;
				}
			}
		}
		return null;
	}

	public Connection$Request request() {
		return m_request;
	}

	void setError(String error) {
		m_error = error;
	}

	public int statusCode() {
		return m_statusCode;
	}

	public String stringValue(String key) {
		if (null != key) {
			Object value = get(key);
			if (null != value) {
				if (value instanceof String) {
					return (String) value;
				}
			}
		}
		return null;
	}

	/**
	 * Only exactly 200 counts as success; 201 or 204 does not.
	 */
	public boolean success() {
		return 200 == m_statusCode;
	}
}
