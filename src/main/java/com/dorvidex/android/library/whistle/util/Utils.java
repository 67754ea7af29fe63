package com.dorvidex.android.library.whistle.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicHeader;

/**
 * The Class Utils with a utility conversion method
 *
 */
public class Utils {

	/**
	 * Converts an hashmap to an array of headers
	 *
	 * @param headerProperties
	 *            the header properties
	 * @return the basic header[]
	 */
	public static BasicHeader[] convertToHeader(HashMap<String, String> headerProperties) {
		BasicHeader[] headers = null;
		if (headerProperties == null) {

			// A null map yields null rather than an empty array, so callers must check before
			// iterating.
			return headers;
		} else {
			// Array length equals the map size, so an empty map gives an empty array. Header order
			// follows HashMap iteration order, which is unspecified.
			headers = new BasicHeader[headerProperties.size()];
			Set<Map.Entry<String, String>> entrySet = headerProperties.entrySet();
			Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
			int i = 0;
			while (iterator.hasNext()) {
				Map.Entry<String, String> mEntry = iterator.next();
				BasicHeader header = new BasicHeader(mEntry.getKey(), mEntry.getValue());
				headers[i] = header;
				i++;
			}
		}
		return headers;
	}
}
