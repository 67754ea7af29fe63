/*
 * Starts unsharing a session by fetching its access permissions, handled by ShareLoadCallback2.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.DocumentAnnotations;

final class ShareLoadRunnable implements Runnable {
  final FileBrowserFragment fragment;
  final DocumentAnnotations file;

  ShareLoadRunnable(FileBrowserFragment fragment, DocumentAnnotations file) {
    super();
    this.fragment = fragment;
    this.file = file;
  }

  @Override
  public final void run() {
    this.file.fetchAccess(new ShareLoadCallback2(this));
  }
}
