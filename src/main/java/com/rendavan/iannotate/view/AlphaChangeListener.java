/*
 * Forwards alpha changes to the picker's style listener as "alpha~position". For example, alpha
 * 128 at position 2 is sent as "128~2".
 */
package com.rendavan.iannotate.view;

final class AlphaChangeListener
    implements OnAlphaChangedListener
{

    final PortraitColorPickerView view;

    AlphaChangeListener(PortraitColorPickerView portraitcolorpickerview)
    {
        view = portraitcolorpickerview;
        
    }

    public final void onAlphaChanged(int i)
    {
        view.stylePropertyListener.onStylePropertyChanged(IAStyleEditerView.Style.Alpha, Integer.toString(i) + "~" + Integer.toString(view.position));
    }
}
