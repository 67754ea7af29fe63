/*
 * Broadcast receiver for the file browser that reloads the session list when a RENAME_SESSION
 * broadcast arrives.
 */
package com.rendavan.iannotate.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendavan.iannotate.util.DebugLog;

final class RenameSessionReceiver extends BroadcastReceiver {
  final FileBrowserFragment fragment;

  RenameSessionReceiver(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    DebugLog.e();
    // Other actions reaching this receiver are ignored.
    if ("com.rendavan.android.iannotate.action.RENAME_SESSION".equals(action)) {
      this.fragment.showLoadingSessions();
    }

  }
}
