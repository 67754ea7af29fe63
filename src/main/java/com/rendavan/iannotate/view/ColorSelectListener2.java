/*
 * Handles a picked color. It logs an analytics event through the application, sends the color to
 * the style listener, and tints the thickness and alpha previews to match.
 */
package com.rendavan.iannotate.view;

import android.app.Activity;

import com.rendavan.iannotate.IAnnotateApp;

final class ColorSelectListener2
    implements OnValueChangedListener
{

    final PortraitColorPickerView view;

    ColorSelectListener2(PortraitColorPickerView portraitcolorpickerview)
    {
        view = portraitcolorpickerview;
        
    }

    public final void onValueChanged(int i)
    {
        // The casts require the view's context to be an Activity whose application is an
        // IAnnotateApp.
        Activity activity = (Activity)view.getContext();
        ((IAnnotateApp)activity.getApplication()).sendEvent("Toolbar", "select", "Color Selection from Color Selector");
        
       
        view.stylePropertyListener.onStylePropertyChanged(IAStyleEditerView.Style.Color, i);
        view.thicknessView.setColor(i);
        view.alphaView.setColor(i);
    }
}
