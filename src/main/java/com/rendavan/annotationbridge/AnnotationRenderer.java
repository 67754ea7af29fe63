/*
 * Creates, positions and removes the Android child views that draw a PDF page's annotations over a
 * MuPDFPageView. addAnnotationViewToPageView first clears the old views, then builds views for
 * text, ink, shape and free-text annotations and files them into four per-type lists.
 * layoutAnnotationView scales, positions and shows those views, but only while the canrender flag
 * is set; the add step and enableRender set it, and a layout pass clears it once it has handled a
 * non-empty list. The same lists back edit-mode lookups and style updates, and a shared click
 * listener turns a view's Integer tag into the page view's selected annotation index.
 */
package com.rendavan.annotationbridge;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.OnCompleteCallbackListener;
import com.rendavan.iannotate.model.Scale;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.ReaderView;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.view.AnnotationView;
import com.rendavan.iannotate.view.InkAnnotationView;
import com.rendavan.iannotate.view.ShapeAnnotationView;
import com.rendavan.iannotate.view.TextAnnotationIconView;
import com.rendavan.iannotate.view.TypeWriterView;

import java.util.ArrayList;

public class AnnotationRenderer {
    private static final String TAG = AnnotationRenderer.class.getSimpleName();


    /**
     * Each list holds the views built by the latest addAnnotationViewToPageView call, in
     * source-array order within its type. Only TextAnnotationIconView instances go into the text
     * list, and several methods cast its entries to that type without checking.
     */
    protected ArrayList<AnnotationView> textAnnotations = new ArrayList<AnnotationView>();
    protected ArrayList<AnnotationView> inkAnnotations = new ArrayList<AnnotationView>();
    protected ArrayList<AnnotationView> shapeAnnotations = new ArrayList<AnnotationView>();
    protected ArrayList<AnnotationView> typeWriterAnnotations = new ArrayList<AnnotationView>();

    /**
     * Gates layoutAnnotationView so that repeated layout passes do nothing until new annotations
     * arrive or enableRender(true) is called.
     */
    private boolean canrender = false;
    /**
     * Parent of every created view, and the source of page size, current scale, marker bitmap and
     * selection state.
     */
    MuPDFPageView pageView;


    public AnnotationRenderer(MuPDFPageView pageView) {
        super();
        this.pageView = pageView;
    }

    public void addAnnotationViewToPageView(Annotation[] array) {
        // Views from a previous call are detached and the lists emptied first, so the page never
        // holds two sets of views and the lists never hold duplicates.
        removeAnnotationView();
        // Arms the next layoutAnnotationView call so the fresh views get positioned.
        canrender = true;
        for (int i = 0; i < array.length; i++) {
            Annotation annot = array[i];
            if (annot.type == Annotation.Type.TEXT) {
                TextAnnotationIconView iconView = new TextAnnotationIconView(
                        pageView.getContext());
                iconView.setPageSize(pageView.getWidth(), pageView.getHeight());
                // The array index is stored both as annotationIndex and as the tag; the click
                // listener reads the tag back as an Integer.
                iconView.annotationIndex = i;
                iconView.setPageNumber(pageView.mPageNumber);
                iconView.setAnnotation(annot);
                iconView.setTag(i);
                // Only text and ink views get this class's click listener; shape and free-text
                // views get none here.
                iconView.setClickListener(annotationViewClickListener);
                pageView.addView(iconView);
                textAnnotations.add(iconView);
            } else if (annot.type == Annotation.Type.INK) {
                InkAnnotationView inkAnnotationView = new InkAnnotationView(
                        pageView.getContext(), annot, pageView.getCurrentScale());
                inkAnnotationView.annotationIndex = i;
                inkAnnotationView.setTag(i);
                inkAnnotationView.setClickListener(annotationViewClickListener);
                AppLog.i(TAG, "Annotation adding inkAnnotation");
                inkAnnotations.add(inkAnnotationView);
                pageView.addView(inkAnnotationView);
            } else if (annot.type == Annotation.Type.LINE
                    || annot.type == Annotation.Type.SQUARE
                    || annot.type == Annotation.Type.CIRCLE) {
                ShapeAnnotationView shapeView = new ShapeAnnotationView(
                        pageView.getContext(), annot, pageView.getCurrentScale());
                shapeView.annotationIndex = i;
                shapeView.setTag(i);
                shapeAnnotations.add(shapeView);
                pageView.addView(shapeView);

            } else if (annot.type == Annotation.Type.HIGHLIGHT) {
            } else if (annot.type == Annotation.Type.STRIKEOUT) {
            } else if (annot.type == Annotation.Type.UNDERLINE) {
            } else if (annot.type == Annotation.Type.FREETEXT) {
                // Free-text views get no tag or annotationIndex, so the click listener's tag cast
                // never sees them.
                TypeWriterView freeText = new TypeWriterView(
                        pageView.getContext());
                Scale scale = pageView.getCurrentScale();
                freeText.setScale(scale);
                freeText.setAnnotation(annot);
                freeText.setPageSize(pageView.getWidth(), pageView.getHeight());
                pageView.addView(freeText);
                freeText.setText(annot.getText());
                typeWriterAnnotations.add(freeText);
            }
        }
    }

    /**
     * bring all visible annotations forward
     */
    public void bringAnnotationsToFront() {

        if (textAnnotations != null && textAnnotations.size() > 0) {
            for (int i = 0; i < textAnnotations.size(); i++) {
                // Cast holds because only TextAnnotationIconView is added to this list. Android's
                // bringToFront moves a view to the end of its parent's child order, so lists
                // handled later end up on top, with free-text views topmost.
                TextAnnotationIconView textAnnotationView = (TextAnnotationIconView) textAnnotations
                        .get(i);
                textAnnotationView.bringToFront();
            }
        }

        if (inkAnnotations != null && inkAnnotations.size() > 0) {
            for (AnnotationView inkAnnotationView : inkAnnotations) {
                ((View) inkAnnotationView).bringToFront();
            }
        }

        if (shapeAnnotations != null && shapeAnnotations.size() > 0) {
            for (AnnotationView shapeView : shapeAnnotations) {
                ((View) shapeView).bringToFront();
            }
        }

        if (typeWriterAnnotations != null && typeWriterAnnotations.size() > 0) {
            for (AnnotationView typewriterview : typeWriterAnnotations) {
                ((View) typewriterview).bringToFront();
            }
        }

    }

    /**
     * Layout all the visible annotations
     */
    public void layoutAnnotationView() {

        // Both logs run even when rendering is disabled.
        AppLog.i(TAG,
                "Annotation layout text annotation " + textAnnotations.size());
        AppLog.i(TAG,
                "Annotation layout shape annotation " + shapeAnnotations.size());
        if (canRender()) {
            if (textAnnotations != null && textAnnotations.size() > 0) {
                // Cleared inside each non-empty branch, so a pass where every list is empty leaves
                // the flag set.
                canrender = false;
                for (int i = 0; i < textAnnotations.size(); i++) {
                    Annotation annotation = textAnnotations.get(i)
                            .getAnnotation();
                    TextAnnotationIconView textAnnotationView = (TextAnnotationIconView) textAnnotations
                            .get(i);
                    textAnnotationView.setScale(pageView.getCurrentScale());
                    float bx, by;
                    // The marker box is centred on the annotation's centre converted to view
                    // pixels; both sides use the bitmap's width. Example: centerX 100, xScale 2.0,
                    // bitmap width 48 gives bx 200, left 176, right 224.
                    bx = (float) (annotation.centerX() * pageView
                            .getCurrentScale().xScale);
                    by = (float) (annotation.centerY() * pageView
                            .getCurrentScale().yScale);
                    float markerWidth = pageView.iconBbitmap.getWidth();
                    float markerHeight = pageView.iconBbitmap.getWidth();
                    float rectLeft = bx - markerWidth / 2f;
                    float rectRight = 0;
                    // Same test as rectLeft < 0. Example: bx 10 gives left -14, clamped to 0,
                    // right 48.
                    if (bx < markerWidth / 2) {
                        AppLog.d(TAG, "aa rectLeft = 0;");
                        rectLeft = 0;
                    }
                    rectRight = rectLeft + markerWidth;

                    // Example: measured width 500, bx 490 gives right 514, clamped to 500, left
                    // 452. This check runs after the left clamp, so on a page narrower than the
                    // marker the left edge goes negative.
                    if (rectRight > pageView.getMeasuredWidth()) {

                        AppLog.d(TAG, "rectRight > getMeasuredWidth()");
                        rectRight = pageView.getMeasuredWidth();
                        rectLeft = rectRight - markerWidth;
                    }

                    float rectTop = 0;
                    float rectBottom = 0;
                    // Vertical clamping mirrors the horizontal: top pinned at 0 first, then bottom
                    // pinned at the measured height with top moved back by the marker height.
                    rectTop = by - markerHeight / 2f;
                    if (rectTop < 0) {
                        AppLog.d(TAG, "rectTop < 0");

                        rectTop = 0;
                    }
                    rectBottom = rectTop + markerHeight;
                    if (rectBottom > pageView.getMeasuredHeight()) {
                        AppLog.i(TAG, "rectBottom> getMeasuredHeight()");
                        rectBottom = pageView.getMeasuredHeight();
                        rectTop = rectBottom - markerHeight;

                    }
                    RectF rect = new RectF(rectLeft, rectTop, rectRight,
                            rectBottom);
                    AppLog.d(TAG, "rect =" + rect);
                    // Float edges are truncated to int pixels here.
                    textAnnotationView.layout((int) rectLeft, (int) rectTop,
                            (int) rectRight, (int) rectBottom);
                    textAnnotationView.bringToFront();
                }

            }

            if (inkAnnotations != null && inkAnnotations.size() > 0) {
                canrender = false;
                AppLog.i(TAG, "Annotation layout ink annotations");
                for (AnnotationView inkAnnotationView : inkAnnotations) {
                    // Scale and page size are re-read on every pass so the ink drawing follows
                    // zoom changes before show() is called.
                    inkAnnotationView.setScale(pageView.getCurrentScale());
                    inkAnnotationView.setPageSize(pageView.getWidth(),
                            pageView.getHeight());
                    inkAnnotationView.show();
                }
            }

            if (shapeAnnotations != null && shapeAnnotations.size() > 0) {
                canrender = false;
                for (AnnotationView lineAnnotation : shapeAnnotations) {
                    lineAnnotation.setScale(pageView.getCurrentScale());
                    lineAnnotation.setPageSize(pageView.getWidth(),
                            pageView.getHeight());
                    lineAnnotation.show();
                }
            }

            if (typeWriterAnnotations != null
                    && typeWriterAnnotations.size() > 0) {
                canrender = false;
                // Each free-text view is marked as not new, reloads its text from its annotation,
                // is shown with the page's dimension listener and is raised above the other
                // annotation views.
                for (AnnotationView typeWriterView : typeWriterAnnotations) {
                    ((TypeWriterView) typeWriterView).isNew = false;

                    ((TypeWriterView) typeWriterView)
                            .setText(((TypeWriterView) typeWriterView)
                                    .getAnnotation(true).getText());

                    ((TypeWriterView) typeWriterView).showView(
                            pageView.getOnDimesionUpdatedListener(), true);
                    ((View) typeWriterView).bringToFront();
                }
            }
        }
    }

    /**
     * Remove the given annotation views from their parent and clear the list
     */
    public void removeAnnotationView(ArrayList<AnnotationView> annotationViews) {
        // An empty list is a no-op. Views without a parent are neither released nor removed, but
        // they are still dropped from the list by clear().
        if (annotationViews.size() > 0) {
            for (int i = 0; i < annotationViews.size(); i++) {
                AnnotationView iconView = annotationViews.get(i);
                if (iconView.getParent() != null) {
                    iconView.releaseResources();
                    ((ViewGroup) iconView.getParent()).removeView((View) iconView);
                }
            }
            annotationViews.clear();
        }
    }

    /**
     * Remove all visible annotations
     */
    public void removeAnnotationView() {
        // Clears all four lists, which is what addAnnotationViewToPageView relies on before
        // rebuilding.
        removeAnnotationView(textAnnotations);
        removeAnnotationView(inkAnnotations);
        removeAnnotationView(shapeAnnotations);
        removeAnnotationView(typeWriterAnnotations);
        AppLog.i(TAG, "Annotation removeAnnotations");
    }

    /**
     * Finds the view showing the given annotation and switches it into or out
     * of edit mode. Text annotation icons are only looked up, not switched.
     *
     * @param showBorderOnEnity true to enter edit mode
     * @param annotation the annotation to look for
     * @return the matching view, or null if none matches
     */
    public AnnotationView switchToEditMode(boolean showBorderOnEnity,
                                           Annotation annotation) {
        // Matching uses Annotation.equals. For shape, ink and free text every matching view is
        // switched and the last match is returned; for text the first match returns at once
        // without setMode being called.
        AnnotationView anotationView = null;

        if (annotation.type == Annotation.Type.SQUARE
                || annotation.type == Annotation.Type.CIRCLE
                || annotation.type == Annotation.Type.LINE) {
            // Shape Annotation

            for (AnnotationView a : shapeAnnotations) {
                if (((ShapeAnnotationView) a).getAnnotation().equals(annotation)) {
                    a.setMode(showBorderOnEnity);
                    anotationView = a;
                }
            }

        } else if (annotation.type == Annotation.Type.INK) {

            for (AnnotationView a : inkAnnotations) {
                if (((InkAnnotationView) a).getAnnotation()
                        .equals(annotation)) {
                    a.setMode(showBorderOnEnity);
                    anotationView = a;
                }
            }

        } else if (annotation.type == Annotation.Type.FREETEXT) {

            for (AnnotationView a : typeWriterAnnotations) {
                if (((TypeWriterView) a).getAnnotation(true).equals(annotation)) {
                    a.setMode(showBorderOnEnity);
                    anotationView = a;
                    // Dragging is enabled only when entering edit mode; leaving edit mode makes no
                    // setViewDraggable call here.
                    if (showBorderOnEnity)
                        ((TypeWriterView) a).setViewDraggable(showBorderOnEnity);
                }
            }
        } else if (annotation.type == Annotation.Type.TEXT) {

            for (AnnotationView a : textAnnotations) {
                if (((TextAnnotationIconView) a).getAnnotation(true).equals(
                        annotation)) {
                    return a;
                }
            }
        }
        return anotationView;
    }

    public void updateStyle(Annotation annotation, ReaderView.Property type, Object value) {
        // Only shape and ink annotations are styled, and only views whose isInEditingMode() is
        // true receive the property; other types and views not in edit mode are left unchanged.
        if (annotation.type == Annotation.Type.SQUARE
                || annotation.type == Annotation.Type.CIRCLE
                || annotation.type == Annotation.Type.LINE) {
            // Shape Annotation

            for (AnnotationView a : shapeAnnotations) {
                if (a.getAnnotation().equals(annotation) && a.isInEditingMode()) {
                    a.setProperty(type, value);
                }
            }

        } else if (annotation.type == Annotation.Type.INK) {
            for (AnnotationView a : inkAnnotations) {
                if (a.getAnnotation().equals(annotation) && a.isInEditingMode()) {
                    a.setProperty(type, value);
                }
            }
        }

    }

    View.OnClickListener annotationViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The tag is the annotation's array index set in addAnnotationViewToPageView; only
            // text and ink views carry this listener, and both have Integer tags.
            final int index = (Integer) v.getTag();

            AppLog.d(TAG, "onClick");
            // Deselects the current annotation, then lets the page view finish any free-text
            // update for the old selection. The new index is applied only in the completion
            // callback, so updateFreeTextOnSwitch still sees the previous selection.
            pageView.deselectAnnotation(true);
            // Launch after free text deselect

            pageView.updateFreeTextOnSwitch(pageView.mSelectedAnnotationIndex,
                    new OnCompleteCallbackListener() {

                        @Override
                        public void onComplete(Object result) {
                            pageView.getResources().getString(R.string.device_type);
                            // Only now does the clicked view become the selection; a text icon
                            // then opens a popup with its annotation's text anchored to the icon.
                            pageView.mSelectedAnnotationIndex = index;
                            if (v instanceof TextAnnotationIconView) {
                                TextAnnotationIconView view = (TextAnnotationIconView) v;
                                pageView.showPopUp(view.getAnnotation()
                                        .getText(), view);
                            }
                        }
                    });

        }
    };

    /**
     * enable or disable the render for the page
     */
    public void enableRender(boolean value) {
        AppLog.d(TAG, "#####enableRenderer: " + value);
        // Setting true lets the next layoutAnnotationView pass run; setting false makes layout a
        // no-op until re-enabled.
        canrender = value;
    }

    /**
     * check if the render is enable or disable
     */
    public boolean canRender() {
        // Reflects both explicit enableRender calls and the automatic reset done by
        // layoutAnnotationView.
        return canrender;
    }

    private void onModeChange() {
        // Render must be enabled first, because layoutAnnotationView does nothing while the flag
        // is false.
        enableRender(true);
        layoutAnnotationView();
    }

}
