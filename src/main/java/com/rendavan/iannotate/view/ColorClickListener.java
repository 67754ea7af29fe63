/*
 * Click handler for IAColorPalette circles. It clears the previous selection, marks the tapped
 * circle, stores its index and reports the parsed color.
 */
package com.rendavan.iannotate.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.iannotate.util.Constants;

final class ColorClickListener implements android.view.View.OnClickListener {

    final IAColorPalette palette;

    ColorClickListener(IAColorPalette iacolorpalette) {
        this.palette = iacolorpalette;
    }

    public final void onClick(View view) {
        // How the old selection is cleared depends on the palette type. TYPE_3 passes the palette
        // itself. TYPE_2, TYPE_5 and TYPE_6 clear only the first child group. Every other type
        // clears the first two child groups.
        if (palette.paletteType == IAColorPalette.PaletteType.TYPE_3)
            IAColorPalette.clearSelection(palette);
        else
        if (palette.paletteType != IAColorPalette.PaletteType.TYPE_5 && palette.paletteType != IAColorPalette.PaletteType.TYPE_6 && palette.paletteType != IAColorPalette.PaletteType.TYPE_2) {
            IAColorPalette.clearSelection((ViewGroup) palette.getChildAt(0));
            IAColorPalette.clearSelection((ViewGroup) palette.getChildAt(1));
        }
        else
            IAColorPalette.clearSelection((ViewGroup) palette.getChildAt(0));
        ((CircleColorView) view).setSelected(true);
        // The circle's tag is used as an index into Constants.getColorPalette(), so every tag must
        // stay inside that array.
        palette.selectedIndex = ((Integer) view.getTag()).intValue();
        if (palette.colorSelectionListener != null)
            palette.colorSelectionListener.onValueChanged(Color.parseColor(Constants.getColorPalette()[palette.selectedIndex]));
    }
}
