/*
 * As soon as the dialog is shown, saves and closes the document core and schedules the fragment's
 * delayed action; the dialog itself is left untouched.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;

import com.rendavan.iannotate.util.DebugLog;

final class SaveOnShowListener implements DialogInterface.OnShowListener {
    final PdfFragment fragment;

    SaveOnShowListener(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        DebugLog.log();
        fragment.core.saveAndClose();
        fragment.scheduleDelayedAction();
    }
}
