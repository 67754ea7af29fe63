package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseRequest;

/**
 * Abstract class used for models that needs to call paths with parameters of
 * the base url.
 */
public abstract class ApiRequest extends BaseRequest {

	public ApiRequest(String name) {
		super(name);
	}

	protected abstract String getUrlPattern();

	public abstract String[] getUrlArgs();

	/**
	 * The pattern is formatted only when args is non-null and non-empty. "/r/%s" with {"42"} gives
	 * "/r/42".
	 */
	public final String getUrl() {
		String urlFormat = getUrlPattern();
		String[] args = getUrlArgs();
		// With null or empty args the pattern is returned unchanged, so it must hold no specifiers
		// that need arguments.
		if (args != null && args.length > 0) {
			urlFormat = String.format(urlFormat, args);
		}
		return urlFormat;
	}

}
