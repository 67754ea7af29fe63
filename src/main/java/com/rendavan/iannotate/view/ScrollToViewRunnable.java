/*
 * Scrolls the tab layout so the given tab's left edge sits at the start. getLeft() is read when
 * run() executes, so it uses the layout as it is at that moment.
 */
package com.rendavan.iannotate.view;

import android.view.View;

final class ScrollToViewRunnable
    implements Runnable
{

    final PdfTabGroupLayout layout;
    final View tab;

    ScrollToViewRunnable(PdfTabGroupLayout pdftabgrouplayout, View view)
    {
        layout = pdftabgrouplayout;
        tab= view;
        
    }

    public final void run()
    {
        layout.scrollTo(tab.getLeft(), 0);
    }
}
