/*
 * Handles taps on a colour swatch in the annotation ribbon. The tapped view is stored on the
 * fragment as colorCircleView, which StyleChangeHandler later repaints. Tapping the swatch that is
 * already selected opens a palette window. Tapping any other swatch selects only that one, pushes
 * its colour through the fragment's style listener, and saves it as the tool's setting.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.CircleColorView;
import com.rendavan.iannotate.view.ColorPaletteWindow;
import com.rendavan.iannotate.view.ColorPickerPanel;
import com.rendavan.iannotate.view.IAStyleEditerView;

final class CircleColorClickListener implements View.OnClickListener{
    final PdfFragment fragment;
    final MenuItem2 styleModel;
    final CircleColorView swatch;

    CircleColorClickListener(PdfFragment frag, MenuItem2 model, CircleColorView circleToClone) {
        fragment = frag;
        styleModel = model;
        swatch = circleToClone;
    }

    @Override
    public final void onClick(View v) {
        // This is stored before the branch so that both the palette path and the style listener
        // act on this swatch.
        fragment.colorCircleView = (CircleColorView) v;

        // The tag must hold an Integer colour; a null tag throws NullPointerException on unboxing.
        int swatchColor = (Integer) v.getTag();

        // Tapping the already selected swatch opens the palette instead of switching colours.
        if (fragment.colorCircleView.isSelected()) {
            ColorPickerPanel panel = new ColorPickerPanel(fragment.getActivity());

            // The palette starts from the swatch's tag colour and is keyed by the tool id from the
            // menu model.
            fragment.colorPalette = new ColorPaletteWindow
                    (fragment.getActivity(), panel, styleModel.getInt(MenuItem2.KEY_ID), swatchColor);

            fragment.colorPalette.setStyleListener(fragment.stylePropertyListener);
            // The palette is anchored on the swatch given at construction, not on the tapped view.
            fragment.colorPalette.show(swatch);
        } else {
            fragment.getApp().trackEvent("Toolbar", "switch", "Color Change from Annotation Ribbon");

            ViewGroup parent = (ViewGroup) fragment.colorCircleView.getParent();

            // Clears the selection on every sibling swatch so only the tapped one ends up
            // selected; children that are not swatches are skipped.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof CircleColorView) {
                    ((CircleColorView) parent.getChildAt(i)).setSelected(false);
                }
            }

            fragment.colorCircleView.setSelected(true);

            fragment.stylePropertyListener.onStylePropertyChanged(IAStyleEditerView.Style.Color, fragment
                    .colorCircleView.getCircleColor());

            // Saves the tag colour, whereas the style change above sends the swatch's
            // getCircleColor() value.
            IAnnotateUtils.saveToolSettings(fragment.getActivity(), styleModel.getInt(MenuItem2.KEY_ID),
                    swatchColor);
        }
    }
}
