/*
 * Reacts when the typewriter layout is shown or hidden by setting the controller's keyboard height
 * and showing the style view.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.util.DebugLog;

final class TypeWriterLayoutListener
    implements VisibilityListener
{
    final TypeWriterAccessoryController owner;

    TypeWriterLayoutListener(TypeWriterAccessoryController typewriteraccessorycontroller)
    {
       owner = typewriteraccessorycontroller;
       
    }

    public final void onShow()
    {
        // On show, the height is zeroed, so the style view is placed with no keyboard offset.
        owner.keyboardHeight = 0;
        owner.showTypeWriterStyleView();
    }

    public final void onHide()
    {
       // With a hardware keyboard, the current height is kept; otherwise the saved soft keyboard
       // height is restored.
       if(!owner.isHardwareKeyboard())
       {
           owner.keyboardHeight = owner.getSavedKeyboardHeight();
       }
        String tag = TypeWriterAccessoryController.TAG;
        new StringBuilder("####TypeWriter onGloballayout keyboardheight ").append(owner.keyboardHeight);
        DebugLog.e();
        // A height of -1 keeps the style view from being shown.
        if(owner.keyboardHeight != -1)
        {
            owner.showTypeWriterStyleView();
        }
    }
}
