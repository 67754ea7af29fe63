/*
 * Turns a color picked in the picker into a Style.Color update on the style view's property
 * listener, first logging a toolbar selection event through the application.
 */
package com.rendavan.iannotate.view;

import android.app.Activity;

import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.view.IAStyleEditerView.Style;

/**
 * Listener for Color selection from picker view
 */
final class ColorSelectListener implements OnValueChangedListener {

	/**
	 * style view
	 */
	final IAStyleEditerView styleView;

	ColorSelectListener(IAStyleEditerView styleView) {
		this.styleView = styleView;
	}

	@Override
	public final void onValueChanged(int color) {
		// Both steps are skipped with no listener; the casts need the view's context to be an
		// Activity whose application is IAnnotateApp.
		if (styleView.propertyChangeListener != null) {
			((IAnnotateApp) ((Activity) styleView.getContext()).getApplication()).sendEvent("Toolbar", "select", "Color Selection from Color Selector");
			styleView.propertyChangeListener.onStylePropertyChanged(Style.Color, color);
		}
	}
}
