/*
 * Runs a search with the trimmed text of the search field when the keyboard's search action fires.
 */
package com.rendavan.iannotate;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final PdfActivity activity;

    SearchEditorActionListener(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean processed = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            final String query = activity.searchEditText.getText().toString().trim();
            activity.performSearch(query);

            processed = true;
        }

        // The keyboard is hidden for every editor action, not only search. Only search returns
        // true, so other actions are reported as not consumed.
        IAnnotateUtils.hideKeyboard(activity, activity.searchEditText.getWindowToken());
        return processed;
    }
}
