/*
 * Handles the sort popup's by-name choice: sets the sort type, closes the popup, re-sorts, updates
 * the sort label, saves the choice and sorts the sessions.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppPreferences;

final class SortByNameClickListener2 implements View.OnClickListener {
  final FileBrowserFragment fragment;

  SortByNameClickListener2(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    // The sort type is the localized label string, which is also shown and stored.
    this.fragment.sortType = this.fragment.getString(R.string.sort_by_abc);
    this.fragment.sortPopup.dismiss();
    this.fragment.sortAndRefreshSessions();
    this.fragment.sortText.setText(this.fragment.sortType);
    // Saved under "sort_type", the same key the by-modified listener writes.
    AppPreferences.getInstance(this.fragment.getActivity()).putString("sort_type", this.fragment.getString(R.string.sort_by_abc));
    this.fragment.sortSessions();
  }
}
