/*
 * Closes a tab when its close button is clicked, but only if a tab listener exists and tab closing
 * is enabled. The button's tag holds the tab view, whose index in the container is what gets
 * reported.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class CloseClickListener
    implements android.view.View.OnClickListener
{

    final PdfTabGroupLayout layout;

    CloseClickListener(PdfTabGroupLayout pdftabgrouplayout)
    {
        layout = pdftabgrouplayout;
        
    }

    public final void onClick(View view)
    {
        if(layout.pdfTabListener != null && layout.tabCloseEnabled)
        {
            // Disabling the button stops repeated clicks from reporting the same close twice.
            view.setEnabled(false);
            View view1 = (View)view.getTag();
            int i = layout.tabContainer.indexOfChild(view1);
            layout.pdfTabListener.onTabClosed(i);
        }
    }
}
