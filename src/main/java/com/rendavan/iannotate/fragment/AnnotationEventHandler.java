/*
 * Receives Otto bus events about annotations and turns each into calls on the PdfFragment2 it was
 * built with, mostly on its readerView, toolbarWidget and undo/redo state. A TEXT request stores
 * its tap point in the fragment's noteX and noteY. A later text update with no annotation reuses
 * that point to add the note, so these two handlers depend on running in that order. Session
 * events for the fragment's own document update the reader view and reload the page if it is near
 * the displayed one. They then refresh the annotation list and the landmarks.
 */
package com.rendavan.iannotate.fragment;

import android.graphics.PointF;

import com.squareup.otto.Subscribe;
import com.rendavan.annotation.Annotation2;
import com.rendavan.iannotate.PdfActivityV2;
import com.rendavan.iannotate.eventbus.AnnotationTypeEvent;
import com.rendavan.iannotate.eventbus.AnnotationUpdateEvent;
import com.rendavan.iannotate.eventbus.CountEvent;
import com.rendavan.iannotate.eventbus.EnabledEvent;
import com.rendavan.iannotate.eventbus.IndexEvent;
import com.rendavan.iannotate.eventbus.LoadEvent;
import com.rendavan.iannotate.eventbus.ResetEvent;
import com.rendavan.iannotate.eventbus.ToggleEvent;
import com.rendavan.iannotate.eventbus.ToolEvent;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.util.DebugLog;

/*package*/ final class AnnotationEventHandler {
  final PdfFragment2 fragment;

  /*package*/ AnnotationEventHandler(final PdfFragment2 fragment) {
    this.fragment = fragment;
  }

  /**
   * For TEXT, opens the note popup on the page under (x, y) and keeps that point for
   * onAnnotationTextChanged. FREETEXT only resets the toolbar tools, and other types are ignored.
   */
  @Subscribe
  public final void onAddAnnotationEvent(final AnnotationTypeEvent event) {
    if (event.type == Annotation.Type.TEXT) {
      final MuPDFView pageView =
          this.fragment.readerView.getPageView(event.x, event.y);
      // With no page view at the point, the handler only logs, so noteX and noteY keep the values
      // from the last successful request.
      if (pageView == null) {
        final String tag = PdfFragment2.TAG;
        DebugLog.logError();
      } else {
        pageView.showTextPopup(event.x, event.y);
        this.fragment.noteX = event.x;
        this.fragment.noteY = event.y;
        this.fragment.registerCallbacks(true);
      }
    } else if (event.type == Annotation.Type.FREETEXT) {
      this.fragment.toolbarWidget.resetTools();
    }
  }

  /**
   * Reloads annotations with the count carried by the event, and does nothing while the reader
   * view has not been created.
   */
  @Subscribe
  public final void onAnnotationDeleted(final CountEvent event) {
    if (this.fragment.readerView == null) return;
    this.fragment.readerView.reloadAnnotations(event.count);
  }

  /**
   * Both an edit reset and a completed markup only refresh the undo and redo state.
   */
  @Subscribe
  public final void onAnnotationEditCompleteEvent(final ResetEvent event) {
    this.fragment.updateUndoRedo();
  }

  /**
   * With an annotation, sets its text for the listed types and updates its page. With none, the
   * text becomes a new note at the point stored by onAddAnnotationEvent.
   */
  @Subscribe
  public final void onAnnotationTextChanged(final AnnotationUpdateEvent event) {
    final Annotation annotation = event.annotation;
    if (annotation != null) {
      switch (annotation.type) {
        case HIGHLIGHT:
        case STRIKEOUT:
        case UNDERLINE:
        case LINE:
        case CIRCLE:
        case SQUARE:
        case INK:
        case TEXT:
          // The text is set before the page lookup, so it changes even when the page view is not
          // loaded.
          annotation.setText(event.text);
          final MuPDFPageView pageAt =
              (MuPDFPageView) this.fragment.readerView.getPageAt(event.pageNumber);
          if (pageAt != null) {
            // Only annotations authored by the user fire the contents change event.
            if (annotation.getIa4Annotation().isAuthoredByUser()) {
              annotation.fireEvent("contents", event.text);
            }
            // TEXT annotations skip the page reload, while the other listed types reload that
            // page's annotations.
            if (annotation.type != Annotation.Type.TEXT) pageAt.loadAnnotations();
            this.fragment.readerView.setMode(MuPDFView.Mode.Viewing);
          }
          return;
        // Annotation types outside the list get no change at all.
        default:
          break;
      }
    } else {
      // The note's page is found again from noteX and noteY, and nothing is added if no page view
      // is there.
      final MuPDFPageView pageView =
          (MuPDFPageView) this.fragment.readerView.getPageView(this.fragment.noteX, this.fragment.noteY);
      if (pageView != null) {
        pageView.addTextAnnotation(event.text, this.fragment.noteX, this.fragment.noteY);
        this.fragment.registerCallbacks(true);
      }
    }
  }

  @Subscribe
  public final void onDrawingEmpty(final ToggleEvent event) {
    // A false flag (the drawing is not empty) enables the eraser, tool 1000. A true flag does nothing.
    if (!event.flag) this.fragment.toolbarWidget.setToolEnabled(1000, true);
  }

  @Subscribe
  public final void onEditingDone(final EnabledEvent event) {
    this.fragment.registerCallbacks(event.enabled);
  }

  /**
   * Same refresh as onAnnotationEditCompleteEvent, triggered by a LoadEvent.
   */
  @Subscribe
  public final void onMarkupCompleteEvent(final LoadEvent event) {
    this.fragment.updateUndoRedo();
  }

  /**
   * Events for other documents are dropped by reference comparison, not by equals.
   */
  @Subscribe
  public final void onSessionDocumentUpdateEvent(final ToolEvent event) {
    if (event.pageInfo != this.fragment.document) return;
    final Annotation2 annotation = event.colorInfo;
    // 1: annotation added, 2: annotation updated, 3: annotation deleted
    switch (event.mode) {
      case 1: {
        // A loaded page view supplies the page size, and otherwise the core reads it for that page
        // number.
        final MuPDFPageView view = (MuPDFPageView) this.fragment.readerView.getView(annotation.getPage());
        final PointF pageSize = view == null
            ? this.fragment.core.getPageSize(annotation.getPage())
            : view.getPageSize();
        this.fragment.readerView.onAnnotationAddedToSession(this.fragment.document, annotation, pageSize);
        this.fragment.readerView.setMode(MuPDFView.Mode.Viewing);
        // Reloads only when the annotation's page is the displayed index or next to it. For
        // displayed index 5, pages 4, 5 and 6 qualify.
        if (this.fragment.readerView.getDisplayedViewIndex() == annotation.getPage()
            || this.fragment.readerView.getDisplayedViewIndex() - 1 == annotation.getPage()
            || this.fragment.readerView.getDisplayedViewIndex() + 1 == annotation.getPage()) {
          if (view != null) view.loadAnnotations();
        }
        // Phones get a broadcast, while tablets refresh the activity's utility fragment, which
        // requires the activity to be a PdfActivityV2.
        if (!this.fragment.isTablet) {
          this.fragment.sendUpdateAnnotationBroadcast();
        } else {
          ((PdfActivityV2) this.fragment.getActivity()).refreshUtilityFragment();
        }
        annotation.getPage();
        this.fragment.updateAnnotationsLandmark();
        break;
      }
      // Same steps as case 1 without the page size, and the page view is looked up only inside the
      // range check.
      case 2: {
        this.fragment.readerView.onAnnotationUpdatedInSession(this.fragment.document, annotation);
        this.fragment.readerView.setMode(MuPDFView.Mode.Viewing);
        if (this.fragment.readerView.getDisplayedViewIndex() == annotation.getPage()
            || this.fragment.readerView.getDisplayedViewIndex() - 1 == annotation.getPage()
            || this.fragment.readerView.getDisplayedViewIndex() + 1 == annotation.getPage()) {
          final MuPDFPageView pageView = (MuPDFPageView) this.fragment.readerView.getView(annotation.getPage());
          if (pageView != null) pageView.loadAnnotations();
        }
        if (!this.fragment.isTablet) {
          this.fragment.sendUpdateAnnotationBroadcast();
        } else {
          ((PdfActivityV2) this.fragment.getActivity()).refreshUtilityFragment();
        }
        annotation.getPage();
        this.fragment.updateAnnotationsLandmark();
        break;
      }
      // Same steps as case 2, for an annotation removed from the session.
      case 3: {
        this.fragment.readerView.onAnnotationDeletedFromSession(this.fragment.document, annotation);
        this.fragment.readerView.setMode(MuPDFView.Mode.Viewing);
        if (this.fragment.readerView.getDisplayedViewIndex() == annotation.getPage()
            || this.fragment.readerView.getDisplayedViewIndex() - 1 == annotation.getPage()
            || this.fragment.readerView.getDisplayedViewIndex() + 1 == annotation.getPage()) {
          final MuPDFPageView pageView = (MuPDFPageView) this.fragment.readerView.getView(annotation.getPage());
          if (pageView != null) pageView.loadAnnotations();
        }
        if (!this.fragment.isTablet) {
          this.fragment.sendUpdateAnnotationBroadcast();
        } else {
          ((PdfActivityV2) this.fragment.getActivity()).refreshUtilityFragment();
        }
        annotation.getPage();
        this.fragment.updateAnnotationsLandmark();
        break;
      }
      // Modes other than 1 to 3 are ignored.
      default:
        break;
    }
  }

  /**
   * Tablets also refresh the utility fragment, while phones only update the landmarks.
   */
  @Subscribe
  public final void onUpdateLandmarkViewEventCalled(final IndexEvent event) {
    this.fragment.updateAnnotationsLandmark();
    if (this.fragment.isTablet) {
      ((PdfActivityV2) this.fragment.getActivity()).refreshUtilityFragment();
    }
  }
}
