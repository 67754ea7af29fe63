package com.rendavan.iannotate.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.view.IAStyleEditerView.Style;

/**
 * The colour palette popup: a panel holding a PortraitColorPickerView, set up for a tool (menu id
 * and slot position) or for an annotation being edited. Style changes go to the listener, and the
 * colour also to the swatch given by setColorView.
 */
public class ColorPaletteWindow extends ColorWindow implements ColorEditPopup {

    public enum PaletteOption {
        Color, ColorThicknessAlpha
    }

    private final PortraitColorPickerView picker;
    private StylePropertyListener styleListener;
    private CircleColorView colorView;

    public ColorPaletteWindow(Context context, View panel, int menuId, int position) {
        super(context, panel);
        picker = findPicker(panel);
        picker.setPosition(position);
        picker.setSelectedMenu(menuId);
        picker.setOnStylePropertyChangeListener(new PaletteStyleListener());
    }

    public ColorPaletteWindow(Context context, ColorEditWindow editWindow, Annotation annotation) {
        super(context, editWindow);
        selectedAnnotation = annotation;
        this.annotation = annotation;
        picker = findPicker(editWindow);
        picker.setSelectedAnnotation(annotation);
        picker.setOnStylePropertyChangeListener(new PaletteStyleListener());
    }

    /**
     * The picker in the panel's layout, or a new one added to the panel when the layout has none.
     */
    private PortraitColorPickerView findPicker(View panel) {
        PortraitColorPickerView found = find(panel);
        if (found == null) {
            found = new PortraitColorPickerView(context);
            ((ViewGroup) panel).addView(found, 0);
        }
        return found;
    }

    private static PortraitColorPickerView find(View view) {
        if (view instanceof PortraitColorPickerView) {
            return (PortraitColorPickerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PortraitColorPickerView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setOnStylePropertyChangeListener(StylePropertyListener listener) {
        styleListener = listener;
    }

    public void setStyleListener(StylePropertyListener listener) {
        styleListener = listener;
    }

    public void setStyleChangeListener(StylePropertyListener listener) {
        styleListener = listener;
    }

    public void setPropertyChangeListener(StylePropertyListener listener) {
        styleListener = listener;
    }

    public void setColorView(CircleColorView colorView) {
        this.colorView = colorView;
    }

    /**
     * When set, a touch outside the palette closes it.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        setDismissOnOutsideTouch(autoDismiss);
    }

    public void setCallback(DismissListener callback) {
        setDismissListener(callback);
    }

    /**
     * Shows the palette next to a rect on the page, in screen coordinates.
     */
    public void show(Rect anchorRect, View page) {
        showAt(anchorRect, page);
    }

    public boolean isOpen() {
        return isShowing();
    }

    private final class PaletteStyleListener implements StylePropertyListener {
        @Override
        public void onStylePropertyChanged(Style style, Object value) {
            if (style == Style.Color && colorView != null) {
                colorView.setCircleColor((Integer) value);
            }
            if (styleListener != null) {
                styleListener.onStylePropertyChanged(style, value);
            }
        }
    }
}
