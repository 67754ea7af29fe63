/*
 * Applies a style change to the reader view, with ToolbarRefresher as the completion callback. For
 * a colour change it also repaints the fragment's selected swatch and passes the colour to the
 * reader view together with the swatch's tag.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.view.IAStyleEditerView;
import com.rendavan.iannotate.view.StylePropertyListener;

final class StyleChangeHandler implements StylePropertyListener {
    final PdfFragment fragment;

    StyleChangeHandler(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onStylePropertyChanged(final IAStyleEditerView.Style property, final Object
            value) {
        DebugLog.debug();

        fragment.readerView.updateStyle(property, value, new ToolbarRefresher(this));

        switch (property) {
            case Color:
                if (fragment.colorCircleView != null) {
                    // For Color, the value must be an Integer, or the cast throws
                    // ClassCastException.
                    fragment.colorCircleView.setCircleColor((Integer) value);

                    // A swatch without a tag is only repainted; updateMainColor is not called.
                    if (fragment.colorCircleView.getTag() != null) {
                        int tagValue = (Integer) fragment.colorCircleView.getTag();
                        new StringBuilder("saving color value=").append((Integer) value);
                        DebugLog.debug();
                        fragment.readerView.updateMainColor(property, value, tagValue);
                    }
                }
                break;
            // Other properties go only through updateStyle above.
            default:
                break;
        }
    }
}
