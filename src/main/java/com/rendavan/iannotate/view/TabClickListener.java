/*
 * Marks the clicked tab as selected and reports its position in the tab container. Nothing happens
 * when no listener is set.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class TabClickListener
    implements android.view.View.OnClickListener
{

    final PdfTabGroupLayout layout;

    TabClickListener(PdfTabGroupLayout pdftabgrouplayout)
    {
        layout = pdftabgrouplayout;
       
    }

    public final void onClick(View view)
    {
        if(layout.pdfTabListener != null)
        {
            // The tab is marked selected before its index is looked up and reported.
            layout.setTabSelected(view);
            int i = layout.tabContainer.indexOfChild(view);
            layout.pdfTabListener.onTabSelected(i, view);
        }
    }
}
