/*
 * Editor action listener for the document browser search that hides the cursor on any action and
 * hides the keyboard on Done.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
  final DocumentBrowserFragment fragment;

  SearchEditorActionListener(DocumentBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    this.fragment.searchEditText.setCursorVisible(false);
    // soft keyboards usually deliver the Done action without a key event
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      IAnnotateUtils.hideKeyboard(this.fragment.getActivity(), this.fragment.searchEditText.getWindowToken());
    }

    // Returning false lets the default editor action handling run as well.
    return false;
  }
}
