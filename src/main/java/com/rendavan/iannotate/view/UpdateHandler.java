/*
 * Handler that refreshes the accessory controller's layout on every message, whatever its code,
 * but only while the controller's pdfFragment is set.
 */
package com.rendavan.iannotate.view;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {
    final TypeWriterAccessoryController owner;

    UpdateHandler(TypeWriterAccessoryController owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (owner.pdfFragment != null) {
            owner.updateAccessoryLayout();
        }
    }
}
