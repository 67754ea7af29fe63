/*
 * Text watcher that filters the file browser's sessions on every text change; only onTextChanged
 * has a body.
 */
package com.rendavan.iannotate.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class FilterTextWatcher implements TextWatcher {
  final FileBrowserFragment fragment;

  FilterTextWatcher(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void afterTextChanged(Editable editable) {
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count) {
    // Filters with the full current text, so deleting all characters filters with an empty string.
    this.fragment.filterSessions(text.toString());
  }
}
