/*
 * Editor action listener for the file browser search field that collapses the search and hides the
 * field's cursor.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

final class FileBrowserSearchListener implements TextView.OnEditorActionListener {
  final FileBrowserFragment fragment;

  FileBrowserSearchListener(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    this.fragment.collapseSearch();
    this.fragment.searchField.setCursorVisible(false);
    // Returning false leaves the action unconsumed, so the default handling of the key still runs.
    return false;
  }
}
