package com.rendavan.iannotate;

import android.support.v4.widget.t;
import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class DrawerCloseListener
    implements t {

    final PdfActivityV2 activity;

    DrawerCloseListener(PdfActivityV2 pdfactivity)
    {
        activity = pdfactivity;
    }

    @Override
    public final void a()
    {
    }

    @Override
    public final void a(float f)
    {
    }

    /**
     * Deselects the drawer button and hides the keyboard that the search field may have opened.
     */
    @Override
    public final void a(View view)
    {
        activity.drawerButton.setSelected(false);
        IAnnotateUtils.hideKeyboard(activity, activity.searchField.getWindowToken());
    }
}
