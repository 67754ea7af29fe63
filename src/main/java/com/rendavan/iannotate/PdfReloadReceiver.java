package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the media mount and unmount broadcasts: the shown file may have come or gone with the
 * storage, so the activity checks it again.
 */
final class PdfReloadReceiver extends BroadcastReceiver {
    final PdfActivity activity;

    PdfReloadReceiver(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.checkFileExists();
    }
}
