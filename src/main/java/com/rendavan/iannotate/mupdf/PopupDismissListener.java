/*
 * Reacts to a popup closing only by writing a trace line to the debug log; the page view is not
 * changed.
 */
package com.rendavan.iannotate.mupdf;

import android.widget.PopupWindow;

import com.rendavan.iannotate.util.DebugLog;

class PopupDismissListener implements PopupWindow.OnDismissListener{

    final MuPDFPageView pageView;

    PopupDismissListener(MuPDFPageView pageView) {
        this.pageView = pageView;
    }

    public void onDismiss() {
        DebugLog.trace();
    }

}
