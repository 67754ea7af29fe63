package com.rendavan.iannotate.mupdf;

import android.graphics.PointF;

import com.rendavan.iannotate.model.PageText;
import com.rendavan.iannotate.util.DebugLog;

/**
 * Fetches page text off the UI thread, then resolves the selection under the touch point.
 */
class PageView$5 extends AsyncTask<Void, Void, PageText> {
    final PageView pageView;
    final PointF touchPoint;
    final MuPDFView$Mode markupType;

    PageView$5(final PageView pageView, final PointF touchPoint, final MuPDFView$Mode markupType) {
        super();
        this.pageView = pageView;
        this.touchPoint = touchPoint;
        this.markupType = markupType;
    }

    protected PageText doInBackground(final Void... array) {
        return this.pageView.getText();
    }

    protected void onPostExecute(final PageText mText) {
        this.pageView.mText = mText;
        this.pageView.mSelectBox = this.pageView.getTouchRect(this.touchPoint);
        new StringBuilder("###Grabber selectText mselect box on post").append(this.pageView.mSelectBox);
        DebugLog.log();
        // Nothing selectable under the touch: the listener gets false and a null box.
        if (this.pageView.mSelectBox == null) {
            if (this.pageView.onTextSelectionListener != null) {
                this.pageView.onTextSelectionListener.onTextAvailableToSelect(false, this.pageView.mSelectBox);
            }
        }
        else {
            // A null markupType keeps the current markupMode.
            if (this.markupType != null) {
                this.pageView.markupMode = this.markupType;
            }
            // The selection is built before the listener is notified, so the listener sees the
            // finished result.
            this.pageView.executeSelection();
            this.pageView.notifySelectionListenerOnAvailable();
        }
    }
}
