package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendavan.iannotate.model.IADoc;

/**
 * Receives the session broadcasts (ADD, RENAME, UPDATE, REMOVE_SESSION). A removed session closes
 * the tab of its document; any other change refreshes the library list.
 */
final class SessionUpdateReceiver extends BroadcastReceiver {
    final PdfActivity activity;

    SessionUpdateReceiver(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.rendavan.android.iannotate.action.REMOVE_SESSION".equals(intent.getAction())) {
            IADoc doc = intent.getParcelableExtra("Document");
            if (doc != null && activity.openFiles.containsKey(doc.path())) {
                activity.closeDocumentTab(doc);
            }
        } else if (activity.fileBrowserFragment != null) {
            activity.fileBrowserFragment.refreshAdapter();
        }
    }
}
