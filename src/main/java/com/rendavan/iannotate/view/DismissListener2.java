/*
 * Dismiss listener for a popup window, holding an accessory controller; it takes no action when
 * the popup closes.
 */
package com.rendavan.iannotate.view;

import android.widget.PopupWindow;

final class DismissListener2 implements PopupWindow.OnDismissListener {
    final TypeWriterAccessoryController owner;

    DismissListener2(TypeWriterAccessoryController owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
    }
}
