/*
 * Removes the current user from a session's sharing once its permissions are loaded; failures are
 * only logged.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ResponseCallback;
import com.rendavan.annotation.SharePermissions;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ShareLoadCallback2 implements ResponseCallback {
  final ShareLoadRunnable parent;

  ShareLoadCallback2(ShareLoadRunnable parent) {
    super();
    this.parent = parent;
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
    // Finds the entity for the current user's email and unshares it, passing RemoveSharingCallback
    // to handle the result.
    permissions.unshareEntity(permissions.findUserEntity(IAnnotateUtils.getCurrentUser(this.parent.fragment.getActivity()).getEmail()), new RemoveSharingCallback(this));
  }
}
