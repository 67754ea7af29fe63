/*
 * Closes the note dialog held in fragment when one of three share-state actions arrives.
 * NoteDialogFragment registers it for exactly these actions in onCreate, and any other action is
 * ignored.
 */
package com.rendavan.iannotate.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*package*/ final class ShareActionReceiver extends BroadcastReceiver {
  final NoteDialogFragment fragment;

  /*package*/ ShareActionReceiver(final NoteDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();
    if (!"com.rendavan.android.iannotate.action.REVOKE_SHARE".equals(action)
            && !"com.rendavan.android.iannotate.action.ACTION_VIEW_ONLY".equals(action)
            && !"com.rendavan.android.iannotate.action.ACTION_COLLABORATE".equals(action)) return;
    // Saves the current note text before dismiss() is called.
    this.fragment.onPanelOpened();
    this.fragment.dismiss();
  }
}
