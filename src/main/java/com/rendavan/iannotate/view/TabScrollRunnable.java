/*
 * Resizes all tabs, then scrolls to the selected tab, or to the pending tab when none is selected
 * yet.
 */
package com.rendavan.iannotate.view;

public final class TabScrollRunnable
    implements Runnable
{

    final PdfTabGroupLayout layout;

    public TabScrollRunnable(PdfTabGroupLayout pdftabgrouplayout)
    {
        layout = pdftabgrouplayout;
        
    }

    public final void run()
    {
        layout.resizeTabs();
        layout.scrollToTab(layout.selectedTab != null ? layout.selectedTab : layout.pendingTab, false);
    }
}
