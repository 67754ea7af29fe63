/*
 * Action view that inflates the color palette layout and dismisses its attached ColorPaletteWindow
 * on a configuration change. ContextualMenuView links the two through setColorWindow.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;

public class ColorPickerActionView extends IAActionView {

	private final static String TAG = ColorPickerActionView.class
			.getSimpleName();
	private ColorPaletteWindow colorWindow;

	public void setColorWindow(ColorPaletteWindow colorWindow) {
		this.colorWindow = colorWindow;

	}

	public ColorPickerActionView(Context context) {
		super(context);
	}

	public ColorPickerActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void init() {
		super.init();
		mRootView = (ViewGroup) mInflater.inflate(R.layout.color_picker_window,
				null);

	}

	/**
	 * The palette layout gets no listeners from this view.
	 */
	@Override
	protected void setListener() {

	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (colorWindow != null)
			colorWindow.dismiss();
	}


}
