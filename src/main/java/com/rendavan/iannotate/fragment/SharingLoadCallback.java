/*
 * Stores a session's sharing permissions on it and refreshes the file browser on the UI thread;
 * failures are only logged.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.ResponseCallback;
import com.rendavan.annotation.SharePermissions;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class SharingLoadCallback implements ResponseCallback {
  final FileBrowserFragment fragment;
  final DocumentAnnotations file;

  SharingLoadCallback(FileBrowserFragment fragment, DocumentAnnotations file) {
    super();
    this.fragment = fragment;
    this.file = file;
  }

  @Override
  public final void onFailure() {
    StringBuilder message = new StringBuilder("Error while loading sharing [");
    message.append((String)null);
    message.append("]");
    DebugLog.f();
  }

  @Override
  public final void onSuccess(SharePermissions permissions) {
    // Skips the property update and refresh once the fragment is detached.
    if (this.fragment.isAdded()) {
      IAnnotateUtils.setSharedEntitiesProperty(this.file, permissions);
      // The adapter refresh is posted to the UI thread because this callback may run elsewhere.
      this.fragment.getActivity().runOnUiThread(new SharingRefreshRunnable(this));
    }

  }
}
