/*
 * Color picker action view that inflates the color_picker_window layout as its root and binds no
 * listeners of its own. On a configuration change it closes the ColorPaletteWindow it was given,
 * if any.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;

public class ColorPickerPanel extends AnnotationActionView {
    private static final String TAG = ColorPickerPanel.class.getSimpleName();

    private ColorPaletteWindow paletteWindow;

    public ColorPickerPanel(Context context) {
        super(context);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        rootView = (ViewGroup) inflater.inflate(R.layout.color_picker_window,
                null);
    }

    @Override
    protected final void bindListeners() {
        // no-op
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (paletteWindow != null) {
            paletteWindow.close();
        }
    }

    /**
     * PropertyItemClickListener sets this right after it builds the window around this panel.
     */
    public void setColorWindow(final ColorPaletteWindow paletteWindow) {
        this.paletteWindow = paletteWindow;
    }

}
