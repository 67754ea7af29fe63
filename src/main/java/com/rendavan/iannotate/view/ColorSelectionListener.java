/*
 * Reacts to a pick in the color selector by sending a "Toolbar"/"select" event through the hosting
 * application, which needs the palette's context to be an Activity. It then stores the color in
 * the palette and forwards it as Style.Color.
 */
package com.rendavan.iannotate.view;

import android.app.Activity;

import com.rendavan.iannotate.IAnnotateApp;

final class ColorSelectionListener implements OnValueChangedListener {
    final NotesColorPaletteView palette;

    ColorSelectionListener(NotesColorPaletteView palette) {
        this.palette = palette;
    }

    @Override
    public final void onValueChanged(int color) {
        ((IAnnotateApp) ((Activity) palette.getContext()).getApplication()).sendEvent("Toolbar", "select", "Color Selection from Color Selector");
        // Without a style listener, the palette's color field stays unchanged. The event above is
        // still sent.
        if (palette.stylePropertyListener != null) {
            palette.color = color;
            palette.stylePropertyListener.onStylePropertyChanged(IAStyleEditerView.Style.Color, color);
        }
    }
}
