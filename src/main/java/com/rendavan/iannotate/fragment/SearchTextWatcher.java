/*
 * Text watcher for the document browser search that filters documents once the text has changed
 * and shows the clear button only while there is text.
 */
package com.rendavan.iannotate.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
  final DocumentBrowserFragment fragment;

  SearchTextWatcher(DocumentBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    // Reads the field rather than the editable, so the filter gets the whole current text.
    this.fragment.filterDocuments(this.fragment.searchEditText.getText().toString());
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count) {
    // With one or more characters the clear button is shown; with none it becomes INVISIBLE.
    if (this.fragment.searchEditText.getText().length() > 0) {
      this.fragment.clearSearchButton.setVisibility(View.VISIBLE);
    } else {
      this.fragment.clearSearchButton.setVisibility(View.INVISIBLE);
    }

  }
}
