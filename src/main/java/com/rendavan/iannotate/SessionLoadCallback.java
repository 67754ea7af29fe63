/*
 * DataListener that finishes the browser's startup once the app data is ready. It resolves
 * currentSession from the activity's sessionId and then passes the saved Bundle to handleIntent.
 * currentSession is set before handleIntent, so that call can rely on it.
 */
package com.rendavan.iannotate;

import android.os.Bundle;

import com.rendavan.annotation.AppData;
import com.rendavan.storage.DataListener;

final class SessionLoadCallback implements DataListener {
    final DocumentBrowserActivity activity;
    final Bundle bundle;

    SessionLoadCallback(DocumentBrowserActivity documentbrowseractivity, Bundle bundle1) {
        activity = documentbrowseractivity;
        bundle = bundle1;
    }

    @Override
    public final void onDataReady(AppData appdata) {
        activity.currentSession = activity.getAppInstance().getSession(activity.sessionId);
        activity.handleIntent(bundle);
    }
}
