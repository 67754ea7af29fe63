/*
 * Opens the file browser search: it shows the search holder and close icon, hides the sort menu,
 * shows the keyboard and moves focus to the search field.
 */
package com.rendavan.iannotate.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class SearchOpenClickListener implements View.OnClickListener {
  final FileBrowserFragment fragment;

  SearchOpenClickListener(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
      //弹出搜索框
    this.fragment.searchHolder.setVisibility(View.VISIBLE);
    // GONE frees the sort menu's space for the search holder.
    this.fragment.sortMenuParent.setVisibility(View.GONE);
    this.fragment.closeIcon.setVisibility(View.VISIBLE);
    FragmentActivity activity = this.fragment.getActivity();
    this.fragment.searchField.getWindowToken();
    IAnnotateUtils.showKeyboard(activity);
    // Focus is requested after the keyboard is asked for, so typed text goes to the search field.
    this.fragment.searchField.requestFocus();
  }
}
