/*
 * Handles a click on a tab by selecting it in the layout and reporting its container index and
 * view to the listener. Without a listener, the click is ignored.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class TabSelectClickListener
    implements android.view.View.OnClickListener
{

    final PdfTabGroupLayout layout;

    TabSelectClickListener(PdfTabGroupLayout pdftabgrouplayout)
    {
        layout = pdftabgrouplayout;
        
    }

    public final void onClick(View view)
    {
        if(layout.pdfTabListener != null)
        {
            layout.setTabSelected(view);
            int i = layout.tabContainer.indexOfChild(view);
            layout.pdfTabListener.onTabSelected(i, view);
        }
    }
}
