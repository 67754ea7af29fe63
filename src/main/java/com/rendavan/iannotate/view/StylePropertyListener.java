/*
 * Callback that receives one style property and its new value.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.view.IAStyleEditerView.Style;

public interface StylePropertyListener {
	public void onStylePropertyChanged(Style stylePropName, Object value);
}
