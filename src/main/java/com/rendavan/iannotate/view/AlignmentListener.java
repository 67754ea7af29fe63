/*
 * Relays an alignment change to the style view's property listener as a Style.Alignment update
 * carrying the int value; nothing happens while that listener is null.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.view.IAStyleEditerView.Style;

/**
 * Alignment change listener
 */
final class AlignmentListener implements
		OnAlignmentChangedListener {
	/**
	 * style view
	 */
	final IAStyleEditerView styleView;

	AlignmentListener(
			IAStyleEditerView styleView) {
		this.styleView = styleView;
	}

	@Override
	public final void onAlignmentChanged(int align) {
		if (styleView.propertyChangeListener != null) {
			styleView.propertyChangeListener.onStylePropertyChanged(
					Style.Alignment, align);
		}
	}

}
