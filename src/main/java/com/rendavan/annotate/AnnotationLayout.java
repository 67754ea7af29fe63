/*
 * Keeps the child views that draw a page's annotations over a MuPDFPageView, sorted into lists by
 * annotation type. addAnnotationViews rebuilds every view from an annotation array and sets
 * pendingLayout. layoutAnnotationViews then scales and positions the views against the page's size
 * and clears the flag. Shape and ink views sit both in their own list and in drawableViews, which
 * is the list that layout, front ordering and removal work through. The remaining methods find a
 * view by Annotation.equals and push a mode change, a property change or a redraw to it.
 */
package com.rendavan.annotate;

import android.graphics.RectF;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.Annotation.Type;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.ReaderView.Property;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.view.AnnotationHost;
import com.rendavan.iannotate.view.InkAnnotationView;
import com.rendavan.iannotate.view.PinAnnotationView;
import com.rendavan.iannotate.view.ShapeAnnotationView;
import com.rendavan.iannotate.view.TypeWriterView;

import java.util.ArrayList;
import java.util.Iterator;

public class AnnotationLayout {

    static final String TAG = AnnotationLayout.class.getSimpleName();

    /**
     * Hosts every annotation view as a child; its scale, size and selection index drive layout and
     * clicks.
     */
    MuPDFPageView pageView;

    protected ArrayList<AnnotationHost> textViews = new ArrayList<AnnotationHost>();

    protected ArrayList<AnnotationHost> inkViews = new ArrayList<AnnotationHost>();

    protected ArrayList<AnnotationHost> shapeViews = new ArrayList<AnnotationHost>();

    /**
     * Holds every ink and shape view. clearViews detaches those views only through this list, so
     * each one added to inkViews or shapeViews must also be added here.
     */
    protected ArrayList<AnnotationHost> drawableViews = new ArrayList<AnnotationHost>();

    protected ArrayList<AnnotationHost> freeTextViews = new ArrayList<AnnotationHost>();

    /**
     * Set by addAnnotationViews. It is cleared only when layoutAnnotationViews finds at least one
     * non-empty list, so with no views it stays true.
     */
    public boolean pendingLayout = false;

    /**
     * One listener shared by all text and ink views; it tells views apart by their integer tag.
     */
    OnClickListener clickListener = new AnnotationClickListener(this);

    /**
     * Calls refresh on each view that still has a parent, then detaches it. The list is emptied
     * afterwards, so views without a parent are simply dropped.
     */
    private static void removeViews(ArrayList<AnnotationHost> views) {

        if( views.size() > 0 ) {

            for (int i = 0; i < views.size(); i++) {

                AnnotationHost view = (AnnotationHost) views.get(i);

                if (view.getParent() != null) {

                    view.refresh();
                    ((ViewGroup) view.getParent()).removeView((View) view);

                }

            }

            views.clear();

        }

    }

    /**
     * Looks in the list for the annotation's type and switches the view that matches by equals. It
     * returns that view, or null when no view matches or the type has no list. Shape, ink and
     * free-text lists are scanned to the end, so if several views match, all change and the last
     * one is returned; the text list stops at its first match.
     */
    public final AnnotationHost setModeForAnnotation(boolean editMode, Annotation annotation) {
        AnnotationHost changedAnnotationsView = null;

        if (annotation.type == Type.SQUARE || annotation.type == Type.CIRCLE || annotation.type == Type.LINE) {
            for (AnnotationHost view : shapeViews) {
                if (view.getAnnotation().equals(annotation)) {
                    view.setMode(editMode);
                    changedAnnotationsView = view;
                }
            }
        }

        else if (annotation.type == Type.INK) {
            for (AnnotationHost view : inkViews) {
                if (((AnnotationHost) view).getAnnotation().type == Type.INK && ((AnnotationHost) view).getAnnotation().equals(annotation)) {
                    view.setMode(editMode);
                    changedAnnotationsView = view;
                }
            }
        }

        else if (annotation.type == Type.FREETEXT) {
            for (AnnotationHost view : freeTextViews) {
                if (((TypeWriterView) view).annotation.equals(annotation)) {
                    view.setMode(editMode);
                    changedAnnotationsView = view;
                    // Only entering edit mode touches draggability; passing false leaves it
                    // unchanged here.
                    if (editMode)
                        ((TypeWriterView) view).setViewDraggable(editMode);
                }
            }
        }

        else if (annotation.type == Type.TEXT) {
            // only the first matching text annotation view is changed
            for (AnnotationHost textAnnotationView : textViews) {
                if (((PinAnnotationView) textAnnotationView).getAnnotation().equals(annotation)) {
                    textAnnotationView.setMode(editMode);
                    changedAnnotationsView = textAnnotationView;
                    break;
                }
            }
        }

        return changedAnnotationsView;
    }

    /**
     * Each bringToFront moves a view to the end of the page's child order. Raising drawables
     * first, then free text, then pins leaves pins on top and free text above shapes and ink.
     */
    public final void bringViewsToFront() {

        if(drawableViews != null && drawableViews.size() > 0) {

            for(AnnotationHost view : drawableViews) {

                ((View) view).bringToFront();

            }

        }

        if(freeTextViews !=null && freeTextViews.size() > 0) {

            for(AnnotationHost view :freeTextViews) {

                ((View) view).bringToFront();
            }

        }

        if(textViews != null && textViews.size() > 0) {

            for(int i=0; i < textViews.size(); i++) {

                ((PinAnnotationView) textViews.get(i)).bringToFront();

            }

        }

    }

    /**
     * Requests a redraw of the matching view. Shape and ink stop at the first match, while text
     * and free text redraw every match; other types do nothing.
     */
    public final void invalidateAnnotation(Annotation annotation) {

        if(annotation.type == Type.SQUARE || annotation.type == Type.CIRCLE || annotation.type == Type.LINE) {

            for (Iterator<AnnotationHost> iterator = shapeViews.iterator(); iterator.hasNext();) {

                AnnotationHost view = (AnnotationHost) iterator.next();

                if(view.getAnnotation().equals(annotation)) {

                    ((ShapeAnnotationView) view).invalidate();
                    break;

                }

            }

        }

        else if(annotation.type == Type.INK) {

            for (Iterator<AnnotationHost> iterator = inkViews.iterator(); iterator.hasNext();) {

                AnnotationHost view = (AnnotationHost) iterator.next();

                if(view.getAnnotation().equals(annotation)) {

                    ((InkAnnotationView) view).invalidate();
                    break;

                }

            }

        }

        else if(annotation.type == Type.TEXT) {

            for(AnnotationHost view : textViews) {

                if(view.getAnnotation().equals(annotation)) {

                    ((PinAnnotationView) view).invalidate();

                }

            }

        }

        else if(annotation.type == Type.FREETEXT) {

            for(AnnotationHost view :freeTextViews) {

                if(view.getAnnotation().equals(annotation)) {

                    ((TypeWriterView) view).invalidate();

                }

            }

        }

    }

    /**
     * Forwards the change only to shape or ink views that match and are in edit mode. Other
     * annotation types and views that are not editing ignore it.
     */
    public final void updateAnnotationProperty(Annotation annotation, Property property, Object value) {

        if(annotation.type == Type.SQUARE || annotation.type == Type.CIRCLE || annotation.type == Type.LINE) {

            for (Iterator<AnnotationHost> iterator = shapeViews.iterator(); iterator.hasNext();) {

                AnnotationHost view = (AnnotationHost) iterator.next();

                if(view.getAnnotation().equals(annotation) && view.isEditing()) {

                    view.onPropertyChanged(property, value);

                }

            }

        }

        else if(annotation.type == Type.INK) {

            for (Iterator<AnnotationHost> iterator = inkViews.iterator(); iterator.hasNext();) {

                AnnotationHost view = (AnnotationHost) iterator.next();

                if(view.getAnnotation().equals(annotation) && view.isEditing()) {

                    view.onPropertyChanged(property, value);

                }

            }

        }

    }

    public final void addAnnotationViews(Annotation annotations[]) {
        // Old views are detached first, so repeated calls replace views instead of duplicating
        // them.
        clearViews();

        // Flags the new views for layoutAnnotationViews, even when the array is empty.
        pendingLayout = true;

        // The array index i becomes the view's tag and selectedIndex. The click path later stores
        // it as the page's selected index. A null element throws at the type test.
        for(int i = 0; i < annotations.length; i++) {

            Annotation annotation = annotations[i];
            if (annotation.type == Type.TEXT) {
                PinAnnotationView textAnnotationView = new PinAnnotationView(pageView.getContext());
                // Initial placement uses the page's current size; layoutAnnotationViews recomputes
                // the pin's bounds from the annotation centre.
                textAnnotationView.onPositionChanged(pageView.getWidth(), pageView.getHeight());
                textAnnotationView.selectedIndex = i;
                textAnnotationView.setPageNumber(pageView.mPageNumber);
                textAnnotationView.setAnnotation(annotation);
                textAnnotationView.setTag(i);
                textAnnotationView.setClickListener(clickListener);
                pageView.addView(textAnnotationView);
                textViews.add(textAnnotationView);

            }

            else if (annotation.type == Type.INK) {
                InkAnnotationView inkAnnotationView = new InkAnnotationView(pageView.getContext(), annotation, pageView.getCurrentScale());
                inkAnnotationView.selectedIndex = i;
                inkAnnotationView.setTag(i);
                inkAnnotationView.setClickListener(clickListener);
                DebugLog.b();
                inkViews.add(inkAnnotationView);
                drawableViews.add(inkAnnotationView);
                pageView.addView(inkAnnotationView);
            }

            else if (annotation.type == Type.LINE || annotation.type == Type.SQUARE || annotation.type == Type.CIRCLE) {
                ShapeAnnotationView shapeAnnotationView = new ShapeAnnotationView(pageView.getContext(), annotation, pageView.getCurrentScale());
                shapeAnnotationView.selectedIndex = i;
                shapeAnnotationView.setTag(i);
                // Shape views get a tag but no click listener, so taps on them never reach
                // AnnotationClickListener.
                shapeViews.add(shapeAnnotationView);
                drawableViews.add(shapeAnnotationView);
                pageView.addView(shapeAnnotationView);
            }

            else if (annotation.type == Type.FREETEXT) {
                // Free-text views get neither a tag nor a click listener. Their text is set after
                // attachment, from the annotation.
                TypeWriterView typeWriterView = new TypeWriterView(pageView.getContext());
                typeWriterView.setScale(pageView.getCurrentScale());
                typeWriterView.setAnnotation(annotation);
                typeWriterView.onPositionChanged(pageView.getWidth(), pageView.getHeight());
                pageView.addView(typeWriterView);
                typeWriterView.setText(annotation.getText());
                freeTextViews.add(typeWriterView);
            }

        }

    }

    /**
     * Does nothing unless pendingLayout is set. Drawables take the page's scale and size and leave
     * edit mode; free-text views reload their text and restart editing; pins are centred on their
     * annotation and clamped to the page.
     */
    public final void layoutAnnotationViews() {
        new StringBuilder("Annotation layout text annotation ").append(textViews.size());
        DebugLog.b();
        new StringBuilder("Annotation layout shape annotation ").append(shapeViews.size());
        DebugLog.b();

        if(pendingLayout) {

            if(drawableViews != null && drawableViews.size() > 0) {


                pendingLayout = false;

                //loop for shape and ink
                DebugLog.b();
                // After every pending relayout, each shape and ink view ends out of edit mode.
                for(AnnotationHost view : drawableViews) {

                    view.setScale(pageView.getCurrentScale());
                    view.onPositionChanged(pageView.getWidth(), pageView.getHeight());
                    view.dismissEditing();

                }

            }

            // Free-text views are raised as they go, so they end above the drawables but below the
            // pins raised next.
            if(freeTextViews != null && freeTextViews.size() > 0) {

                pendingLayout = false;
                //loop for freetext
                for(AnnotationHost view : freeTextViews) {

                    ((TypeWriterView) view).isBlocked = false;
                    ((TypeWriterView) view).setText(((TypeWriterView) view).annotation.getText());
                    ((TypeWriterView) view).beginEditing(pageView.getOnDimesionUpdatedListener(), true);
                    ((View) view).bringToFront();

                }

            }

            if(textViews != null && textViews.size() > 0) {

                pendingLayout = false;
                //loop for textviews

                for(int tvc=0; tvc < textViews.size(); tvc++) {

                    Annotation annotation = ((AnnotationHost) textViews.get(tvc)).getAnnotation();

                    PinAnnotationView avv = (PinAnnotationView) textViews.get(tvc);
                    avv.setScale(pageView.getCurrentScale());

                    // The annotation's centre in page units times the current scale gives the
                    // pin's centre in view pixels.
                    float x = annotation.centerX() * pageView.getCurrentScale().x;
                    float y = annotation.centerY() * pageView.getCurrentScale().y;

                    // The bitmap width is used for both sides, so each pin occupies a square of
                    // that width.
                    float dx = pageView.iconBbitmap.getWidth();
                    float dy = pageView.iconBbitmap.getWidth();

                    // keep the icon inside the page bounds
                    float left = x - dx/2;
                    // With a 40-pixel icon and x = 10, left would be -10, so it becomes 0 and the
                    // pin spans 0 to 40.
                    if(x < dx/2) {
                        DebugLog.e();
                        left = 0;
                    }

                    float right = left + dx;
                    // This clamp runs after the left one. With a measured width of 500 and x =
                    // 495, left 475 and right 515 become right 500 and left 460. If the page is
                    // narrower than the icon, left ends up negative.
                    if(right > pageView.getMeasuredWidth()){
                        DebugLog.e();
                        right = pageView.getMeasuredWidth();
                        left = right - dx;
                    }

                    float top = y - dy /2;
                    if(top < 0){
                        DebugLog.e();
                        top = 0;
                    }

                    float bottom = top + dy;
                    // Same as the horizontal clamp: with height 800, a 40-pixel icon and y = 790,
                    // top 770 and bottom 810 become bottom 800 and top 760.
                    if(bottom > pageView.getMeasuredHeight()) {
                        DebugLog.b();
                        bottom = pageView.getMeasuredHeight();
                        top = bottom - dy;
                    }

                    RectF rect = new RectF(left, top, right, bottom);
                    new StringBuilder("rect =").append(rect);
                    DebugLog.e();

                    // The casts truncate toward zero, so an edge at 12.7 becomes 12.
                    avv.layout((int)left, (int)top, (int)right, (int)bottom);
                    avv.bringToFront();

                }

            }

        }


    }

    /**
     * Ink and shape views are detached through drawableViews, so their own lists only need
     * clearing. All five lists are empty afterwards.
     */
    public final void clearViews()
    {
        removeViews(textViews);
        removeViews(drawableViews);
        inkViews.clear();
        shapeViews.clear();
        removeViews(freeTextViews);
        DebugLog.b();
    }

    /**
     * addAnnotationViews and layoutAnnotationViews dereference pageView, so it must be non-null
     * before either is called.
     */
    public AnnotationLayout(MuPDFPageView pageView) {

        this.pageView = pageView;

    }


}
