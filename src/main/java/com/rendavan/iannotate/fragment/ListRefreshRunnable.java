/*
 * Runs once a sort choice is made in the file browser: it closes the sort popup and re-sorts if a
 * popup exists, adjusts search on tablets, then registers the list or grid callbacks and hides the
 * keyboard.
 */
package com.rendavan.iannotate.fragment;

import android.widget.AbsListView;

final class ListRefreshRunnable implements Runnable {
  final FileBrowserFragment fragment;

  ListRefreshRunnable(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    AbsListView listView;
    // Without a popup the sort step is skipped.
    if (this.fragment.sortPopup != null) {
      this.fragment.sortPopup.dismiss();
      this.fragment.sortAndRefreshSessions();
    }

    // On tablets, a non-empty search re-expands search after 100 ms; an empty one collapses
    // search.
    if (this.fragment.isTab) {
      if (!this.fragment.searchField.getText().toString().isEmpty()) {
        this.fragment.handler3.postDelayed(new DelayedRefreshRunnable(this), 100L);
      } else {
        this.fragment.collapseSearch();
      }
    }
    // registerCallbacks returns the list view, which is passed to hide the keyboard and collapse
    // search.
    listView = this.fragment.registerCallbacks(this.fragment.isGridView);
    this.fragment.hideKeyboardAndCollapseSearch(listView);
  }
}
