/*
 * Scrolls to the selected tab only when one exists and isFullyVisible reports it is not entirely
 * in view.
 */
package com.rendavan.iannotate.view;

public final class TabSelectionCheckRunnable
    implements Runnable
{

    final PdfTabGroupLayout layout;

    public TabSelectionCheckRunnable(PdfTabGroupLayout pdftabgrouplayout)
    {
        layout = pdftabgrouplayout;
        
    }

    public final void run()
    {
        if(layout.selectedTab != null && !layout.isFullyVisible(layout.selectedTab))
            layout.scrollToTab(layout.selectedTab, false);
    }
}
