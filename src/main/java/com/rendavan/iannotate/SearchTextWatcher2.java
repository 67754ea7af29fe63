/*
 * Shows the clear-search image while the search text is non-empty and removes it from layout when
 * the text becomes empty, checking on every change. Only onTextChanged acts; the before and after
 * callbacks are empty.
 */
package com.rendavan.iannotate;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher2 implements TextWatcher {
    final PdfActivity activity;

    SearchTextWatcher2(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void afterTextChanged(Editable s) { }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            activity.clearSearchImage.setVisibility(View.VISIBLE);
        } else {
            activity.clearSearchImage.setVisibility(View.GONE);
        }
    }
}
