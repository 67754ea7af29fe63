/*
 * Adapts the MuPDF reader view to its owning fragment. A magnifier request first checks whether
 * there is room below the touch point. If not, it scrolls the page up and a ViewMovedUpListener
 * shows the magnifier after the move; otherwise the magnifier appears at once. Annotation hits
 * become a selection helper plus an edit mode chosen by annotation type, and other hits go to the
 * base class. Page moves, scaling and scrolling are forwarded to the owner's page number display
 * and quick scroller, and both full-screen toggles do nothing.
 */
package com.rendavan.iannotate.fragment;

import android.content.Context;
import android.graphics.Point;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.MuPDFSelection;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.MuPDFReaderView;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.view.ZoomInkView;

/**
 * Reader view that displays the ink magnifier and handles annotation hits.
 */
final class InkMagnifierReaderView extends MuPDFReaderView {
    final PdfFragment2 owner;

    InkMagnifierReaderView(PdfFragment2 owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void displayInkZoomAccessoryView(float x, float y) {
        // Returns early while a magnifier is already active or when no page view lies under (x,
        // y).
        if (owner.magnifierActive || owner.readerView.getPageView(x, y) == null) return;

        PdfFragment2.markMagnifierActive(owner);
        // In landscape (orientation 2, ORIENTATION_LANDSCAPE) the width is stretched by the root
        // view's width/height ratio; e.g. 1920x1080 gives about 1.78, so a 300px rect becomes
        // 533px. In portrait the factor is 1.
        float rectWidthActionBer = getResources().getConfiguration().orientation == 2 ? (float) owner.rootView.getMeasuredWidth() / (float) owner.rootView.getMeasuredHeight() : 1F;
        final int width = (int) (getResources().getDimensionPixelSize(R.dimen.magnifier_rect_width) * rectWidthActionBer);
        final int height = getResources().getDimensionPixelSize(R.dimen.magnifier_rect_height);
        Point accessoryPoint = ZoomInkView.scalePointToRatio(new Point(width, height), this.owner.rootView.getWidth(), 0);
        // Compares the space from the rectangle's bottom (y + height/2) to the background layout's
        // bottom with accessoryPoint.y. E.g. layout 1000, y 800, height 200 leaves 100, so an
        // accessoryPoint.y of 150 forces a page move.
        if (owner.backgroundLayout.getMeasuredHeight() - (y + height / 2) <= accessoryPoint.y) {
            // How far the rectangle's bottom already runs past the layout, otherwise 0; e.g. y
            // 950, height 200, layout 1000 gives 50.
            final int offsetY = y + (height / 2) > owner.backgroundLayout.getMeasuredHeight()
                    ? (int) (y + (height / 2) - owner.backgroundLayout.getMeasuredHeight()) : 0;
            final int shift;
            if (this.getResources().getConfiguration().orientation == 2) {
                // In landscape only half of accessoryPoint.y is shifted when that half fits below
                // the rectangle. E.g. 200 free with accessoryPoint.y 150 gives shift 75; otherwise
                // the full amount is used.
                shift = owner.backgroundLayout.getMeasuredHeight() - (y + (height / 2)) >= (accessoryPoint.y / 2) ? accessoryPoint.y / 2 : accessoryPoint.y;
            } else {
                shift = accessoryPoint.y;
            }
            // Moves the page by shift + offsetY; the listener gets all the sizes so it can show
            // the magnifier at a y corrected for that move.
            owner.readerView.movePageWithDistanceY(shift + offsetY,
                    new ViewMovedUpListener(this, x, y, offsetY, shift, width, height, accessoryPoint));
        } else {
            // There is enough room below, so the magnifier is shown without moving the page, and
            // the last argument is false.
            owner.showMagnifier(x, y, width, height, accessoryPoint, false);
        }
    }

    /**
     * Ensure that the full screen is always off.
     */
    @Override
    public void toggleFullScreen() {
    }

    /**
     * Like the no-argument form, this is empty, so no caller can change the full-screen state
     * through this view.
     */
    @Override
    public void toggleFullScreen(boolean fullScreen) {
    }

    /**
     * On an annotation hit this builds a MuPDFSelection from the type, the view and the page
     * view's selected annotation, stores it on the reader view, then picks an edit mode by type.
     * Only the three markup types also record the mode on the helper, and types not listed keep
     * the current mode. Every other hit kind goes to MuPDFReaderView.
     */
    @Override
    public void onHit(MuPDFView.Hit item, Annotation.Type type, MuPDFView view) {
        if (item == MuPDFView.Hit.Annotation) {
            DebugLog.logDebug();
            MuPDFSelection helper = new MuPDFSelection();
            helper.annotationType = type;
            helper.view = view;
            // The view must be a MuPDFPageView, or the cast throws.
            helper.annotation = ((MuPDFPageView) view).getSelectedAnnotation();
            owner.readerView.setAnnotationHelper(helper);
            if (type == Annotation.Type.INK) {
                InkMagnifierReaderView.this.setMode(MuPDFView.Mode.EditingInk);
            } else if (type == Annotation.Type.FREETEXT) {
                InkMagnifierReaderView.this.setMode(MuPDFView.Mode.FreeText);
            } else if (type == Annotation.Type.HIGHLIGHT) {
                helper.mode = MuPDFView.Mode.MarkupHighlightEdit;
                InkMagnifierReaderView.this.setMode(MuPDFView.Mode.MarkupHighlightEdit);
            } else if (type == Annotation.Type.UNDERLINE) {
                helper.mode = MuPDFView.Mode.MarkupUnderlineEdit;
                InkMagnifierReaderView.this.setMode(MuPDFView.Mode.MarkupUnderlineEdit);
            } else if (type == Annotation.Type.STRIKEOUT) {
                helper.mode = MuPDFView.Mode.MarkupStrikeOutEdit;
                InkMagnifierReaderView.this.setMode(MuPDFView.Mode.MarkupStrikeOutEdit);
            } else if (type == Annotation.Type.LINE) {
                InkMagnifierReaderView.this.setMode(MuPDFView.Mode.LineShapeEdit);
            } else if (type == Annotation.Type.CIRCLE) {
                InkMagnifierReaderView.this.setMode(MuPDFView.Mode.CircleShapeEdit);
            } else if (type == Annotation.Type.SQUARE) {
                InkMagnifierReaderView.this.setMode(MuPDFView.Mode.SquareShapeEdit);
            }
        } else {
            super.onHit(item, type, view);
        }
    }

    /**
     * Ignored until the owner has a core; after that the page number is shown before the base
     * class handles the move.
     */
    @Override
    public void onMoveToChild(int i) {
        if (owner.core != null) {
            PdfFragment2.showPageNumber(owner, i);
            super.onMoveToChild(i);
        }
    }

    /**
     * The quick scroller receives each new page scale.
     */
    @Override
    public void onPageScaled(float f) {
        owner.quickScroller.setmScale(f);
    }

    /**
     * 页面滚动的时候通知快速滚动条
     */
    @Override
    public void onPageScroll() {
        owner.quickScroller.onScroll();
    }

    @Override
    public void onScrollInitiated() {
        // In any mode other than Viewing, the owner registers callbacks with true before the base
        // class starts the scroll.
        if (owner.readerView.getMode() != MuPDFView.Mode.Viewing) {
            owner.registerCallbacks(true);
        }
        super.onScrollInitiated();
    }
}
