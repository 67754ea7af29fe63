package com.rendavan.iannotate.view;

final class SizeChangedRunnable
    implements Runnable
{

    final PdfTabGroupLayout layout;

    SizeChangedRunnable(PdfTabGroupLayout pdftabgrouplayout)
    {
        layout = pdftabgrouplayout;
        
    }

    public final void run()
    {
        PdfTabGroupLayout.access$3000(layout);
        // Falls back to the pending tab while no tab is selected.
        PdfTabGroupLayout.access$3200(layout, layout.selectedTab != null ? layout.selectedTab : layout.pendingTab);
    }
}
