/*
 * Final step in removing the current user from a session's sharing. On success it removes the
 * session from the list on the UI thread, then broadcasts a REMOVE_SESSION intent carrying the
 * session as a Document; on failure it only logs.
 */
package com.rendavan.iannotate.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.rendavan.annotation.ActionCallback;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class RemoveSharingCallback implements ActionCallback {
  final ShareLoadCallback2 parent;

  RemoveSharingCallback(ShareLoadCallback2 parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void onFailure() {
    StringBuilder message = new StringBuilder("Error while remove sharing [");
    message.append((String)null);
    message.append("]");
    DebugLog.f();
  }

  @Override
  public final void onSuccess() {
    // The list change is posted to the UI thread because this callback may run elsewhere.
    this.parent.parent.fragment.getActivity().runOnUiThread(new RemoveSharingRunnable(this));
    Intent intent = new Intent("com.rendavan.android.iannotate.action.REMOVE_SESSION");
    Bundle extras = new Bundle();
    // The broadcast carries a Document built from the session, under the "Document" key.
    extras.putParcelable("Document", IAnnotateUtils.createDocumentFromSession(this.parent.parent.file));
    intent.putExtras(extras);
    this.parent.parent.fragment.getActivity().sendBroadcast(intent);
  }
}
