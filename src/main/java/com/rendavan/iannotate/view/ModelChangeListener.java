/*
 * Model callback that, on each reported action, logs the call and refreshes the accessory
 * controller's layout.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.model.ActionCallback;
import com.rendavan.iannotate.util.DebugLog;

final class ModelChangeListener implements ActionCallback {
    final TypeWriterAccessoryController owner;

    ModelChangeListener(TypeWriterAccessoryController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction() {
        DebugLog.info();
        owner.updateAccessoryLayout();
    }
}
