/*
 * Hides the account settings progress bar with INVISIBLE, which keeps its space in the layout.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

final class HideViewRunnable implements Runnable {
  final AccountSettingsFragment owner;

  HideViewRunnable(AccountSettingsFragment owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void run() {
    this.owner.progressBar.setVisibility(View.INVISIBLE);
  }
}
