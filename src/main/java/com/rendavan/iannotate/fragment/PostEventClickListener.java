/*
 * Turns a click on an enabled view into a PopupEvent posted on the app's event bus. The event
 * carries the clicked view, the menu model and selected set to false.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.PopupEvent;
import com.rendavan.iannotate.model.MenuItem2;

final class PostEventClickListener implements View.OnClickListener {
    final PdfFragment fragment;
    final MenuItem2 model;

    PostEventClickListener(PdfFragment frag, MenuItem2 mod) {
        fragment = frag;
        model = mod;
    }

    @Override
    public final void onClick(View v) {
        // Clicks on disabled views are ignored, so no event is posted for them.
        if (v.isEnabled()) {
            PopupEvent te = new PopupEvent();

            te.folder = model;
            te.selected = false;
            te.view = v;

            BusProvider.getBus().post(te);
        }
    }
}
