/*
 * Receives the loaded app data and fills the owner's lists: every session, each with its activity
 * fetched, then an unfiltered copy that is sorted and displayed.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.AppData;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.storage.DataListener;

import java.util.Iterator;

final class SessionLoadListener implements DataListener {
  final SessionBrowserFragment owner;

  SessionLoadListener(SessionBrowserFragment fb) {
    owner = fb;
  }

  @Override
  public final void onDataReady(AppData data) {
    owner.updateCreateButton();
    owner.allSessions = data.containers.listSessions(false);
    for (Iterator iterator = owner.allSessions.iterator(); iterator
        .hasNext();) {
      DocumentAnnotations session = (DocumentAnnotations) iterator
          .next();
      // fetchActivity(true) runs for each session before display, as the add-event path also does.
      session.fetchActivity(true);
    }
    new StringBuilder("@@@@@sessions.size: ").append(owner.allSessions.size());
    DebugLog.debug();

    owner.filteredSessions.clear();
    // Any search text is ignored at this point; the filtered list starts as all sessions.
    owner.filteredSessions.addAll(owner.allSessions);
    new StringBuilder("@@@@@filteredSessions.size: ").append(owner.filteredSessions.size());
    DebugLog.debug();

    owner.registerCallbacks(true);
    if (owner.changeListener != null) {
      owner.changeListener.onAction();
    }

    // Clearing the loader lets onViewCreated start a fresh load the next time the view is built.
    owner.sessionLoader = null;
    
  }
}
