package com.rendavan.iannotate.fragment;

final class RefreshListRunnable implements Runnable {
  final FileBrowserFragment fragment;

  RefreshListRunnable(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    // Re-registers the fragment's callbacks when run.
    FileBrowserFragment.registerCallbacks(this.fragment, true);
  }
}
