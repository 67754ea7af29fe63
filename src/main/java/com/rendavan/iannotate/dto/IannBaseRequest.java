/*
 * Base for requests whose URL is a format string filled from getParamValues, with headers supplied
 * through IannHttpPropertiesProvider.
 */
package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseRequest;

public abstract class IannBaseRequest extends BaseRequest {

	public IannBaseRequest(String name) {
		super(name);
	}

	public String getFinalUrl() {
		String url = getUrl();
		Object[] args = getParamValues();
		// Example: url items/%s with args {"7"} gives items/7; null or empty args return the url
		// unformatted.
		if (args != null && args.length > 0) {
			url = String.format(url, args);
		}
		return url;
	}

	protected abstract String getUrl();

	public abstract String[] getParamValues();

	public abstract IannHttpPropertiesProvider getHeaders();
}
