/*
 * One click listener shared by the document browser's clear-search button, search field and sort
 * controls, told apart by view id.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.AppState;

final class SearchClickListener implements View.OnClickListener {
  final DocumentBrowserFragment fragment;

  SearchClickListener(DocumentBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    switch (view.getId()) {
      case R.id.clear_search_imageView:
        // Clearing resets the field, then filters with an empty string so the full list is shown
        // again.
        AppState.getInstance().fragment = null;
        this.fragment.searchEditText.setText("");
        this.fragment.filterDocuments("");
        break;
      case R.id.document_search_edittext:
        // A tap on the field shows the cursor again after an editor action has hidden it.
        this.fragment.searchEditText.setCursorVisible(true);
        break;
      case R.id.sort_imageview:
      // Both sort views open the same sort popup, anchored at the clicked view.
      case R.id.sort_textView:
        DocumentBrowserFragment.showSortPopup(this.fragment, view);
    }

  }
}
