/*
 * Closes its popup when a touch lands outside the popup window.
 */
package com.rendavan.iannotate.view;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener
    implements android.view.View.OnTouchListener
{

    final BasePopup popup;

    PopupTouchListener(BasePopup basepopup)
    {
        popup = basepopup;
        
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // 4 is ACTION_OUTSIDE. That event is consumed after dismissing, and every other event is
        // passed on.
        if(motionevent.getAction() == 4)
        {
            popup.popupWindow.dismiss();
            return true;
        } else
        {
            return false;
        }
    }
}
