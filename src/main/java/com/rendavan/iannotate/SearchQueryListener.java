package com.rendavan.iannotate;

import android.widget.SearchView;

/**
 * Runs the search when the query is submitted; typing alone does nothing.
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final PdfActivity activity;

    SearchQueryListener(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        activity.performSearch(query);
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }
}
