/*
 * Hides the search field's cursor when the owner's search box reports an IME back action; tapping
 * the field shows it again.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.view.ActionCallback;

final class SearchBoxImeBackListener implements ActionCallback {
  final SessionBrowserFragment owner;

  SearchBoxImeBackListener(SessionBrowserFragment fb) {
    owner = fb;
  }

  @Override
  public final void onAction() {
    owner.searchEditText.setCursorVisible(false);
  }
}
