/*
 * Forwards a click on the back button straight to the fragment's onBackButtonClick as a fresh
 * BackButtonEvent, without going through an event bus.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.iannotate.eventbus.BackButtonEvent;

final class BackButtonClickListener implements View.OnClickListener {
    final PdfFragment fragment;

    BackButtonClickListener(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onClick(View v) {
        BackButtonEvent te = new BackButtonEvent();
        fragment.onBackButtonClick(te);
    }
}
