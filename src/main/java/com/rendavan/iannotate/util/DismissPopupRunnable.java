/*
 * Runnable that closes a popup window when it runs, and does nothing if the popup is already
 * hidden.
 */
package com.rendavan.iannotate.util;

import android.widget.PopupWindow;

final class DismissPopupRunnable implements Runnable {
    final PopupWindow popupWindow;

    DismissPopupRunnable(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public final void run() {
        // dismiss the popup if it is still showing
        if (popupWindow.isShowing()) {
            // Any exception from dismiss is caught and logged, so run never throws to its caller.
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                DebugLog.logError();
            }
        }
    }
}
