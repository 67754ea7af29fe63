/*
 * Reader view subclass that routes reader events back to its PdfFragment. It places the ink
 * magnifier, scrolling the page up first when there is too little room below the finger. It also
 * turns annotation hits into a selection plus the matching edit mode, keeps the page number and
 * quick scroller in step with paging, scrolling and zoom, and keeps the fragment's full-screen
 * state matched to the reader's toggles.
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
import com.rendavan.iannotate.view.ZoomInkView;
import com.rendavan.iannotate.util.DebugLog;

final class ReaderEventHandler extends MuPDFReaderView {
    final PdfFragment fragment;

    ReaderEventHandler(PdfFragment pdfFragment, Context context) {
        super(context);
        this.fragment = pdfFragment;
    }

    @Override
    public final void displayInkZoomAccessoryView(float x, float y) {
        // Does nothing while magnifierActive is already true or when the point lies outside every
        // page view.
        if (!this.fragment.magnifierActive && this.fragment.readerView.getPageView(x, y) != null) {
            PdfFragment.setMagnifierActive(this.fragment);
            float ratioKey = 1.0f;
            // Orientation 2 is landscape. There the magnifier width is stretched by the fragment
            // view's width-to-height ratio; for example, 1600 by 1000 gives 1.6.
            if (getResources().getConfiguration().orientation == 2) {
                ratioKey = ((float) this.fragment.fragmentView.getMeasuredWidth()) / ((float) this.fragment.fragmentView.getMeasuredHeight());
            }
            int windowWidth = (int) (getResources().getDimensionPixelSize(R.dimen.magnifier_rect_width) * ratioKey);
            int windowHeight = getResources().getDimensionPixelSize(R.dimen.magnifier_rect_height);
            Point magnifiedSize = ZoomInkView.scalePointToRatio(new Point(windowWidth, windowHeight), this.fragment.fragmentView.getWidth(), 0);
            // Enough room below the touch point: show the magnifier without moving the page
            if ((this.fragment.rootLayout.getMeasuredHeight() - this.fragment.pendingIndex) - ((((float) (windowHeight / 2)) + y) - ((float) this.fragment.pendingIndex)) > magnifiedSize.y) {
                this.fragment.showMagnifier(x, y, windowWidth, windowHeight, magnifiedSize, false);
                return;
            }
            // The pendingIndex terms in the test above cancel out, so the page is scrolled only
            // when rootHeight − (windowHeight/2 + y) is not above the magnified height.
            int extraHeight = 0;
            // extraHeight is the overshoot past the bottom edge. Root height 1000, window height
            // 200, y 950 and pendingIndex 0 give 1050 > 1000, so extraHeight is 50.
            if (((float) (windowHeight / 2)) + y > ((float) (this.fragment.rootLayout.getMeasuredHeight() - this.fragment.pendingIndex))) {
                extraHeight = (int) ((((float) (windowHeight / 2)) + y) - ((float) this.fragment.rootLayout.getMeasuredHeight()));
            }
            int pageMoveAmount;
            // In landscape the page moves by half the magnified height when at least that much
            // room remains below, otherwise by the full height; portrait always uses the full
            // height. With magnified height 300 and the numbers above, −50 < 150, so the move is
            // 300.
            if (getResources().getConfiguration().orientation == 2) {
                if (((float) this.fragment.rootLayout.getMeasuredHeight()) - (((float) (windowHeight / 2)) + y) >= ((float) (magnifiedSize.y / 2))) {
                    pageMoveAmount = magnifiedSize.y / 2;
                } else {
                    pageMoveAmount = magnifiedSize.y;
                }
            } else {
                pageMoveAmount = magnifiedSize.y;
            }
            // In that example the page moves 350. MagnifierMoveListener then shows the magnifier
            // once the move finishes.
            this.fragment.readerView.movePageWithDistanceY(pageMoveAmount + extraHeight, new MagnifierMoveListener(this, x, y, pageMoveAmount, extraHeight, windowWidth, windowHeight, magnifiedSize));
        }
    }

    @Override
    public final void onHit(MuPDFView.Hit item, Annotation.Type type, MuPDFView itemView) {
        // A miss is only logged.
        if (item == MuPDFView.Hit.Nothing) {
            String str = PdfFragment.TAG;
            DebugLog.debug();
        } else if (item == MuPDFView.Hit.Annotation) {
            String str = PdfFragment.TAG;
            DebugLog.debug();
            // The selection is handed to the reader before the mode switch, and only the three
            // markup types also record their edit mode on it. The cast throws ClassCastException
            // if an annotation hit comes from a view that is not a MuPDFPageView.
            MuPDFSelection muPDFSelection = new MuPDFSelection();
            muPDFSelection.annotationType = type;
            muPDFSelection.view = itemView;
            muPDFSelection.annotation = ((MuPDFPageView) itemView).getSelectedAnnotation();
            this.fragment.readerView.setAnnotationHelper(muPDFSelection);
            // Types without a branch here, such as TEXT, stay selected but keep the current mode.
            if (type == Annotation.Type.INK) {
                setMode(MuPDFView.Mode.EditingInk);
            } else if (type == Annotation.Type.FREETEXT) {
                setMode(MuPDFView.Mode.FreeText);
            } else if (type == Annotation.Type.HIGHLIGHT) {
                muPDFSelection.mode = MuPDFView.Mode.MarkupHighlightEdit;
                setMode(MuPDFView.Mode.MarkupHighlightEdit);
            } else if (type == Annotation.Type.UNDERLINE) {
                muPDFSelection.mode = MuPDFView.Mode.MarkupUnderlineEdit;
                setMode(MuPDFView.Mode.MarkupUnderlineEdit);
            } else if (type == Annotation.Type.STRIKEOUT) {
                muPDFSelection.mode = MuPDFView.Mode.MarkupStrikeOutEdit;
                setMode(MuPDFView.Mode.MarkupStrikeOutEdit);
            } else if (type == Annotation.Type.LINE) {
                setMode(MuPDFView.Mode.LineShapeEdit);
            } else if (type == Annotation.Type.CIRCLE) {
                setMode(MuPDFView.Mode.CircleShapeEdit);
            } else if (type == Annotation.Type.SQUARE) {
                setMode(MuPDFView.Mode.SquareShapeEdit);
            }
        }
    }

    @Override
    public final void onMoveToChild(int page) {
        // While no document core is loaded, page changes are ignored entirely, including the
        // superclass handling.
        if (this.fragment.core != null) {
            PdfFragment.updatePageNumberOf(this.fragment, page);
            super.onMoveToChild(page);
        }
    }

    @Override
    public final void onPageScaled(float scale) {
        this.fragment.quickScroller.setmScale(scale);
    }

    @Override
    public final void onPageScroll() {
        this.fragment.quickScroller.onScroll();
    }

    @Override
    public final void onScrollInitiated() {
        // Starting a scroll in any mode other than Viewing ends the current action first.
        if (this.fragment.readerView.getMode() != MuPDFView.Mode.Viewing) {
            this.fragment.exitActionMode(true);
        }
        super.onScrollInitiated();
    }

    @Override
    public final void showPageNumber(boolean live) {
        super.showPageNumber(live);
    }

    @Override
    public final void toggleFullScreen() {
        // After the reader toggles, the fragment flips to the opposite of its own fullScreen flag.
        super.toggleFullScreen();
        if (this.fragment.fullScreen) {
            this.fragment.leaveFullScreen();
        } else {
            this.fragment.enterFullScreen();
        }
    }

    @Override
    public final void toggleFullScreen(boolean bFullscreen) {
        super.toggleFullScreen(bFullscreen);
        // Acts only when the requested state differs from the fragment's, so repeated calls with
        // the same value change nothing.
        if (this.fragment.fullScreen != bFullscreen) {
            if (this.fragment.fullScreen) {
                this.fragment.leaveFullScreen();
            } else {
                this.fragment.enterFullScreen();
            }
        }
    }
}
