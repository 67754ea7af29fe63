/*
 * Applies a style edit to the accessory bar and then to the linked typewriter view. A Color change
 * recolors the color switch button. A FontSize change updates the font size option's text and the
 * style editor's font size. Every style, including others, is then passed to styleListener when it
 * is set.
 */
package com.rendavan.iannotate.view;

import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.DebugLog;

final class StyleChangeListener implements StylePropertyListener {
    public TypeWriterView styleListener;
    final TypeWriterAccessoryController owner;

    StyleChangeListener(TypeWriterAccessoryController owner) {
        this.owner = owner;
    }

    @Override
    public final void onStylePropertyChanged(IAStyleEditerView.Style style, Object property) {
        DebugLog.debug();
        if (style == IAStyleEditerView.Style.Color) {
            if (owner.accessoryView != null) {
                View colorButton = owner.accessoryView.findViewById(R.id.textView_switch);
                // instanceof also rejects a null lookup result.
                if (colorButton instanceof CircleColorView) {
                    ((CircleColorView) colorButton).setCircleColor(((Integer) property).intValue());
                }
            }
        } else if (style == IAStyleEditerView.Style.FontSize) {
            // FontSize changes require accessoryView to be non-null, since it is used here without
            // a check.
            View fontSizeButton = owner.accessoryView.findViewById(R.id.option_font_size);
            if (fontSizeButton != null && fontSizeButton instanceof IAOptionView) {
                // FontSize values must be Strings and Color values Integers; any other type fails
                // the cast.
                String fontSize = (String) property;
                IAOptionView fontSizeOption = (IAOptionView) fontSizeButton;
                fontSizeOption.setText(fontSize);
                if (owner.styleEditorView != null) {
                    ((IAStyleEditerView) owner.styleEditorView.findViewById(R.id.style_editor)).setFontSize(fontSize);
                }
            }
        }
        // styleListener is a public field set from outside. When it is null, only the accessory
        // bar and the editor panel change.
        if (styleListener != null) {
            styleListener.applyStyle(style, property);
        }
    }
}
