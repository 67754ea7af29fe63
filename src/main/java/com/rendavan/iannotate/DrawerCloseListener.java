/*
 * Resets the search controls when the PdfActivityV2 drawer closes: the search toggle button is
 * deselected and the soft keyboard bound to the search field's window is hidden. Opening, sliding
 * and state changes are ignored.
 */
package com.rendavan.iannotate;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class DrawerCloseListener
    implements DrawerLayout.DrawerListener {

    final PdfActivityV2 activity;

    DrawerCloseListener(PdfActivityV2 pdfactivity)
    {
        activity = pdfactivity;
    }

    @Override
    public final void onDrawerOpened(View drawerView)
    {
    }

    @Override
    public final void onDrawerSlide(View drawerView, float f)
    {
    }

    @Override
    public final void onDrawerStateChanged(int newState)
    {
    }

    @Override
    public final void onDrawerClosed(View view)
    {
        activity.searchUtilButton.setSelected(false);
        IAnnotateUtils.hideKeyboard(activity, activity.searchEditText.getWindowToken());
    }
}
