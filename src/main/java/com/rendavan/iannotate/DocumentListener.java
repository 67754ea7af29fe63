/*
 * Receives session callbacks from the annotation library and republishes them on the app-wide
 * event bus as NoteEvent objects, one event code per callback. Added sessions are wired to the
 * app's sessionListener and sessionCallback before their event is posted, and closed sessions have
 * their listener cleared. getSessionCount answers with a page count by opening the file with
 * MuPDFCore.
 */
package com.rendavan.iannotate;

import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.ResourceInfo;
import com.rendavan.annotation.SessionListener;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.NoteEvent;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.util.DebugLog;

final class DocumentListener implements SessionListener {
    final IAnnotateApp app;

    DocumentListener(IAnnotateApp application) {
        this.app = application;
    }

    @Override
    public final int getSessionCount(ResourceInfo resourceInfo) {
        final String TAG = IAnnotateApp.TAG;
        DebugLog.debug();
        String path = resourceInfo.path();
        int count;
        // Any exception while opening or counting yields 0 pages; the finally block destroys the
        // core even when countPages throws.
        try {
            MuPDFCore core = new MuPDFCore(path);
            try {
                count = core.countPages();
            } finally {
                core.onDestroy();
            }
        } catch (Exception e) {
            final String TAG2 = IAnnotateApp.TAG;
            DebugLog.error();
            count = 0;
        }
        return count;
    }

    @Override
    public final void onSessionsRefreshed() {
        NoteEvent noteEvent = new NoteEvent(5);
        BusProvider.getBus().post(noteEvent);
    }

    @Override
    public final void onSessionChanged(DocumentAnnotations session) {
        NoteEvent noteEvent2 = new NoteEvent(2);
        noteEvent2.note = session;
        BusProvider.getBus().post(noteEvent2);
    }

    @Override
    public final void onSessionAdded(DocumentAnnotations session, Object shareData) {
        // Wired before posting, so subscribers receive a session that already reports to the app's
        // listener and observer.
        session.listener = app.sessionListener;
        session.addObserver(app.sessionCallback);
        NoteEvent noteEvent3 = new NoteEvent(1);
        noteEvent3.note = session;
        noteEvent3.value = shareData;
        BusProvider.getBus().post(noteEvent3);
    }

    @Override
    public final void onLimitChanged() {
        // Uses the same code 5 as onSessionsRefreshed, so subscribers cannot tell the two apart
        // from the event alone.
        NoteEvent noteEvent = new NoteEvent(5);
        BusProvider.getBus().post(noteEvent);
    }

    @Override
    public final void onSessionClosed(DocumentAnnotations session) {
        // Detaches the listener set in onSessionAdded before announcing the close with code 3.
        session.listener = null;
        NoteEvent noteEvent2 = new NoteEvent(3);
        noteEvent2.note = session;
        BusProvider.getBus().post(noteEvent2);
    }

    @Override
    public final void onSessionFlagChanged(DocumentAnnotations session) {
        NoteEvent noteEvent2 = new NoteEvent(4);
        noteEvent2.note = session;
        BusProvider.getBus().post(noteEvent2);
    }
}
