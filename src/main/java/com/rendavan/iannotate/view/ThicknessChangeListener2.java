/*
 * Forwards thickness changes to the picker's style listener as "thickness~position". For example,
 * thickness 5 at position 0 is sent as "5~0".
 */
package com.rendavan.iannotate.view;

final class ThicknessChangeListener2
    implements ThicknessChangeListener
{

    final PortraitColorPickerView view;

    ThicknessChangeListener2(PortraitColorPickerView portraitcolorpickerview)
    {
        view = portraitcolorpickerview;
        
    }

    public final void onThicknessChanged(int i)
    {
        view.stylePropertyListener.onStylePropertyChanged(IAStyleEditerView.Style.Thickness, Integer.toString(i) + "~" + Integer.toString(view.position));
    }
}
