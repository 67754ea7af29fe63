/*
 * Passes a chosen font size, as whatever object the sender supplied, to the style view's property
 * listener as a Style.FontSize update, if one is set.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.view.IAStyleEditerView.Style;

/**
 * 
 * font change listener
 */
final class FontSizeListener implements ValueChangeListener {

	/**
	 * style view
	 */
	final IAStyleEditerView styleView;

	FontSizeListener(IAStyleEditerView styleView) {
		this.styleView = styleView;
	}

	@Override
	public final void onValueChanged(Object value) {
		if (styleView.propertyChangeListener != null) {
			styleView.propertyChangeListener.onStylePropertyChanged(
					Style.FontSize, value);
		}
	}
}
