package com.rendavan.iannotate.fragment;

final class RefreshListRunnable implements Runnable {
  final FileBrowserFragment fragment;

  RefreshListRunnable(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    // Expands the search field at once when run.
    this.fragment.expandSearch(true);
  }
}
