/*
 * Refreshes the file browser's adapter when run, provided the fragment is still attached.
 */
package com.rendavan.iannotate.fragment;

final class RefreshRunnable implements Runnable {
  final FileBrowserFragment fragment;

  RefreshRunnable(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    // A fragment that has been detached, e.g. after the posting screen closed, is not refreshed.
    if (this.fragment.isAdded()) {
      this.fragment.refreshAdapter();
    }

  }
}
