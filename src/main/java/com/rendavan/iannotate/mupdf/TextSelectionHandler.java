/*
 * Single-use listener for whether text is selectable at a touch on the reader's current page. In
 * Selecting mode, success shows the text-selection dialog. Failure dismisses the popup and tries
 * the space-selection dialog at the last motion event, hiding handles if that dialog is not shown.
 * Outside Selecting mode, success shows handles and switches to Selecting unless a markup mode is
 * active. Failure tries the space dialog the same way.
 */
package com.rendavan.iannotate.mupdf;

import android.graphics.RectF;

import com.rendavan.iannotate.util.DebugLog;

class TextSelectionHandler implements OnTextSelectionListener {
    private RectF selectionRect;
    private final MuPDFReaderView readerView;

    TextSelectionHandler(MuPDFReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void onTextAvailableToSelect(boolean status, RectF rect) {

        // With no current page, nothing happens and the listener stays registered.
        if(readerView.currentPageView != null) {
            MuPDFPageView muPDFPageView = (MuPDFPageView) readerView.currentPageView;
            if (readerView.mMode == MuPDFView.Mode.Selecting && status == true) {
                DebugLog.log();
                selectionRect = rect;
                ((MuPDFPageView) readerView.currentPageView).showTextSelectionDialog();
            } else if(readerView.mMode == MuPDFView.Mode.Selecting && status == false){

                readerView.currentPageView.dismissPopup();
               // lastOccurredMotionEvent must be non-null, since its coordinates place the space
               // selection.
               if(!readerView.showSpaceSelectionDialog(readerView.lastOccurredMotionEvent.getX(),
                        readerView.lastOccurredMotionEvent.getY()))
                   muPDFPageView.hideHandles();
            }
            else if(status == true) {
                // The three markup modes keep their mode and their own dialog, but handles are
                // still shown below.
                if(readerView.mMode == MuPDFView.Mode.MarkupHighlight
                        ||readerView.mMode == MuPDFView.Mode.MarkupStrikeOut
                        ||readerView.mMode == MuPDFView.Mode.MarkupUnderline) {
                    //do nothing as these modes have own dialog box
                }
                else {
                    readerView.setMode(MuPDFView.Mode.Selecting);
                    ((MuPDFPageView) readerView.currentPageView).showTextSelectionDialog();
                }
                ((PageView)readerView.currentPageView).showHandle();
            }
            else {
                boolean spaceDialogShown = readerView.showSpaceSelectionDialog(readerView.lastOccurredMotionEvent.getX(),
                        readerView.lastOccurredMotionEvent.getY());
                DebugLog.log();
                if (!spaceDialogShown) {
                    muPDFPageView.hideHandles();
                }
            }
            // Unregistering here makes each registration fire at most once.
            muPDFPageView.setOnTextSelectionListener(null);
        }
    }
}
