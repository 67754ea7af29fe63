/*
 * Passes a chosen font type value unchanged to the style view's property listener as a
 * Style.FontType update; with no listener set the choice is dropped.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.view.IAStyleEditerView.Style;

/**
 * 
 * Font type listener after selection of a font
 */
final class FontTypeListener implements ValueChangeListener {

	/**
	 * style view
	 */
	final IAStyleEditerView styleView;
	
	FontTypeListener(IAStyleEditerView styleView){
		this.styleView=styleView;
	}
	
	@Override
	public final void onValueChanged(Object value) {
		if (styleView.propertyChangeListener != null) {
			styleView.propertyChangeListener.onStylePropertyChanged(
					Style.FontType, value);
		}
	}
}
