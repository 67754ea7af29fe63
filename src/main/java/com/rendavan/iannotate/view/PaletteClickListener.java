/*
 * Switches the palette's type, then reselects the stored color in the inner palette so the choice
 * carries over.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class PaletteClickListener implements View.OnClickListener {
    final NotesColorPaletteView palette;

    PaletteClickListener(NotesColorPaletteView palette) {
        this.palette = palette;
    }

    @Override
    public final void onClick(View v) {
        palette.togglePaletteType();
        palette.palette.setSelectedColor(palette.color);
    }
}
