/*
 * Receives the session browser's bus events and applies them to the owner's lists. NoteEvent cases
 * add or remove a session, redraw the list, or refresh the create button; NoteChangeEvent cases
 * redraw or reload every session from containers. After each list change the selected session is
 * applied again so it stays first.
 */
package com.rendavan.iannotate.fragment;

import com.squareup.otto.Subscribe;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.eventbus.NoteEvent;

final class SessionEventHandler2 {
  final SessionBrowserFragment owner;

  SessionEventHandler2(SessionBrowserFragment fb) {
    owner = fb;
  }

  @Subscribe
  public final void onSessionManagerUpdateEvent(NoteEvent event) {
    switch (event.index) {
      case 1:
        synchronized (owner.sortLock) {
          // The contains check stops a repeated event from adding the same session twice; edits
          // happen under sortLock, the same lock registerCallbacks sorts under.
          if (!owner.allSessions.contains(event.note)) {
            event.note.fetchActivity(true);
            owner.allSessions.add(event.note);
            owner
                .filterSessions(owner.searchEditText.getText().toString());
          }
        }

        owner.registerCallbacks(true);
        owner.sessionAdapter.notifyDataSetChanged();
        owner.selectSession(owner.selectedSessionId);

        Object obj = event.value;
        // Only an event carrying 101, the value createSession passes to openSession, closes the
        // progress dialog and reports the new session to sessionCreatedListener.
        if ((obj != null) && (obj instanceof Integer)
            && (((Integer) obj).intValue() == 101)) {
          if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
          }
          if (owner.sessionCreatedListener != null) {
            owner.sessionCreatedListener
                .onSessionSelected(event.note);
          }
        }
        break;
      case 2:
        synchronized (owner.sortLock) {
          owner.allSessions.remove(event.note);
          owner
              .filterSessions(owner.searchEditText.getText().toString());
        }

        owner.sessionAdapter.notifyDataSetChanged();

        // When the selected session was removed, selection moves to the first remaining session;
        // with none left the old id is kept.
        if (owner.selectedSessionId == event.note.document.localId) {
          if ((owner.allSessions != null) && !owner.allSessions.isEmpty()) {
            owner.selectedSessionId = ((DocumentAnnotations) owner.allSessions
                .get(0)).document.localId;
          }
        }
        owner.selectSession(owner.selectedSessionId);
        break;
      case 4:
        owner.sessionAdapter.notifyDataSetChanged();
        owner.selectSession(owner.selectedSessionId);
        break;
      case 5:
        owner.updateCreateButton();
        break;
      default:
        break;
    }
  }

  @Subscribe
  public final void onSessionUpdateEvent(NoteChangeEvent event) {
    switch (event.index) {
      case 6:
        owner.sessionAdapter.notifyDataSetChanged();
        break;
      case 7:
        // The whole list is reloaded and filtered again with the current search text.
        owner.allSessions = owner.getApp().getAppData().containers
            .listSessions(false);
        owner.filterSessions(owner.searchEditText.getText()
            .toString());
        owner.sessionAdapter.notifyDataSetChanged();
        owner.selectSession(owner.selectedSessionId);
        break;
      default:
        break;
    }
  }
}
