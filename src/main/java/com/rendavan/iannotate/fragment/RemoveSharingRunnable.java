/*
 * Removes the session from the fragment's session list and its adapter, then notifies the adapter;
 * it is posted to the UI thread by RemoveSharingCallback.
 */
package com.rendavan.iannotate.fragment;

final class RemoveSharingRunnable implements Runnable {
  final RemoveSharingCallback parent;

  RemoveSharingRunnable(RemoveSharingCallback parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void run() {
    // The session is reached through three parent links: callback, share callback, share runnable.
    this.parent.parent.parent.fragment.sessions.remove(this.parent.parent.parent.file);
    this.parent.parent.parent.fragment.sessionAdapter.removeSession(this.parent.parent.parent.file);
    // Without the notify the list view would keep showing the removed row.
    this.parent.parent.parent.fragment.sessionAdapter.notifyDataSetChanged();
  }
}
