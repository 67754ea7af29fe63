/*
 * Starts a search with the trimmed search-field text when the Enter key is released.
 */
package com.rendavan.iannotate;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements View.OnKeyListener {
    final PdfActivity activity;

    SearchKeyListener(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean processed = false;
        // Only ACTION_UP counts, so one press searches once; key-down events and other keys return
        // false and stay unhandled.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            final String query = activity.searchEditText.getText().toString().trim();
            activity.performSearch(query);

            processed = true;
        }

        return processed;
    }
}
