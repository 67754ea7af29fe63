/*
 * Reacts only to the drawer closing: it deselects the search button and hides the soft keyboard
 * using the search field's window token. The opened, slide and state-change callbacks are left
 * empty.
 */
package com.rendavan.iannotate;

import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class PanelSlideListener implements android.support.v4.widget.DrawerLayout.DrawerListener {
    final PdfActivity activity;

    PanelSlideListener(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void onDrawerOpened(View drawerView) {
    }

    @Override
    public final void onDrawerClosed(View panel) {
        activity.searchFabButton.setSelected(false);
        IAnnotateUtils.hideKeyboard(activity, activity.searchEditText.getWindowToken());
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }
}
