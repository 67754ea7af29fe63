/*
 * Runs after a sort posted by registerCallbacks: redraws the list and reapplies the selection,
 * doing nothing when there is no adapter.
 */
package com.rendavan.iannotate.fragment;

final class SessionListRefresher implements Runnable {
  final SessionBrowserFragment owner;

  SessionListRefresher(SessionBrowserFragment fb) {
    owner = fb;
  }

  @Override
  public final void run() {
    if (owner.sessionAdapter != null) {
      owner.sessionAdapter.notifyDataSetChanged();
      owner.selectSession(owner.selectedSessionId);
    }
  }
}
