/*
 * Starts a thumbnail load for the export fragment's document, showing it in the fragment's
 * thumbnail view.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.ThumbnailLoader;

final class ExportStartRunnable implements Runnable {
  final ExportFragment fragment;

  ExportStartRunnable(ExportFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    // No thumbnail loader is created until the document file exists.
    if (this.fragment.document.hasFile()) {
      // The loader is kept on the fragment, so it stays reachable after run returns; start begins
      // loading right after creation.
      this.fragment.thumbnailLoader = new ThumbnailLoader(this.fragment.getActivity(), this.fragment.document.getFilePath(), this.fragment.thumbnailView, null, 0);
      this.fragment.thumbnailLoader.start();
    }

  }
}
