/*
 * Routes an Intent. With the "FileBrowser" extra set, it restores the tab layout and opens the
 * file browser, unless the browser is already active. Otherwise the whole Intent goes to the
 * activity's handleIntent.
 */
package com.rendavan.iannotate;

import android.content.Intent;

/**
 * Runnable that either shows the file browser or handles the Intent.
 */
final class FileBrowserIntentRunnable implements Runnable {
    final PdfActivity activity;
    final Intent intent;

    FileBrowserIntentRunnable(PdfActivity pdfActivity, Intent intent1) {
        activity = pdfActivity;
        intent = intent1;
    }

    @Override
    public final void run() {
        // The extra defaults to false, so an Intent without it is handled as a normal Intent.
        final boolean reloadBrowser = intent.getBooleanExtra("FileBrowser", false);

        if (reloadBrowser) {
            if (!activity.fileBrowserActive) {
                activity.restoreTabLayout();
                activity.openFileBrowser();
            }
        } else {
            activity.handleIntent(intent);
        }
    }
}
