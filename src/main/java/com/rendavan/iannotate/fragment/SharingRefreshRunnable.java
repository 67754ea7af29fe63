/*
 * Refreshes the file browser's adapter when run, reaching the fragment through the sharing
 * callback.
 */
package com.rendavan.iannotate.fragment;

final class SharingRefreshRunnable implements Runnable {
  final SharingLoadCallback callback;

  SharingRefreshRunnable(SharingLoadCallback callback) {
    super();
    this.callback = callback;
  }

  @Override
  public final void run() {
    this.callback.fragment.refreshAdapter();
  }
}
