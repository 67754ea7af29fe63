/*
 * Holds the three child views of one search result row, filled in by SearchResultAdapter.getView
 * after inflation; the two-argument constructor ignores its byte and forwards to the private one.
 */
package com.rendavan.iannotate.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SearchResultViewHolder {
    final SearchResultAdapter adapter;
    ImageView typeIcon;
    TextView descriptionView;
    LinearLayout parentLayout;

    private SearchResultViewHolder(SearchResultAdapter adapter) {
        this.adapter = adapter;
    }

    /* synthetic */ SearchResultViewHolder(SearchResultAdapter adapter, byte b) {
        this(adapter);
    }
}
