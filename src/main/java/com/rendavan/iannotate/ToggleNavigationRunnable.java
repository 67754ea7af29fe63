/*
 * Shows the navigation panel only when the shown fragment has a ready document, and otherwise does
 * nothing. On a tablet the drawer is filled with SearchUtilData's views for the document's encoded
 * path, unlocked and opened. On a phone the current page and the document's ids travel as intent
 * extras to SearchUtilActivity.
 */
package com.rendavan.iannotate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.rendavan.iannotate.fragment.PdfFragment;
import com.rendavan.iannotate.util.SearchUtilData;

/**
 * Opens the navigation panel (search, annotations) of the shown document: the side drawer on a
 * tablet, SearchUtilActivity on a phone (its result comes back as request 226).
 */
final class ToggleNavigationRunnable implements Runnable {
    final PdfActivity activity;

    ToggleNavigationRunnable(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void run() {
        PdfFragment fragment = activity.pdfFragment;
        // A missing fragment or a document still loading ends here, before the analytics event is
        // sent.
        if (fragment == null || !fragment.isDocumentReady()) {
            return;
        }
        ((IAnnotateApp) activity.getApplication()).sendEvent("Navigation & Document", "open", "Navigation Panel");
        if (activity.isTabletLayout) {
            activity.showSearchViews(SearchUtilData.getViews(fragment.documentUri.getEncodedPath()));
            // The drawer is unlocked before it opens, so the user can also drag it once it is
            // shown.
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            activity.drawerLayout.openDrawer(activity.leftDrawer);
        } else {
            Intent intent = new Intent(activity, SearchUtilActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("displayed index", fragment.readerView.getDisplayedViewIndex());
            // The session id and record id are the same pair that ExportFragment passes to
            // findDocument to look up a document.
            bundle.putInt("SessionId", fragment.getDocument().container.document.localId);
            bundle.putInt("extra_document_id", fragment.getDocument().info.record.recordId);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 226);
        }
    }
}
