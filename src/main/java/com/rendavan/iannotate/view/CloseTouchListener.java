/*
 * Stops the close icon from mirroring its parent tab's pressed state while the icon itself is
 * being touched. On any other action it restores the mirroring.
 */
package com.rendavan.iannotate.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class CloseTouchListener
    implements android.view.View.OnTouchListener
{

    final PdfTabGroupLayout layout;

    CloseTouchListener(PdfTabGroupLayout pdftabgrouplayout)
    {
        layout = pdftabgrouplayout;
       
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        ImageView imageview = (ImageView)view;
        switch(motionevent.getAction())
        {
            default:
                imageview.setDuplicateParentStateEnabled(true);
                return false;

            // 0 is ACTION_DOWN and 2 is ACTION_MOVE. Returning false keeps the touch flowing to
            // the click listener.
            case 0:
            case 2:
                imageview.setDuplicateParentStateEnabled(false);
                return false;
        }
    }
}
