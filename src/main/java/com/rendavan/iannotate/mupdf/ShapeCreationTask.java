/*
 * Turns drawn shape strokes into line, square or circle annotations on a background thread, then
 * finishes on the UI thread. execute takes two params: a list of point lists and the Mode that
 * selects the shape. Each point list with exactly two points becomes one annotation, built by
 * AnnotationCreator from the first point's pen type, color and width and the page size. New
 * annotations go to sessionDocumentAnnotationBridge when it is set. onPostExecute reports the
 * session update, optionally returns to Viewing and calls the callback.
 */
package com.rendavan.iannotate.mupdf;

import android.os.AsyncTask;
import android.graphics.PointF;

import com.rendavan.annotate.AnnotationCreator;
import com.rendavan.annotation.Annotation2;
import com.rendavan.iannotate.DrawingPointF;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.mupdf.Annotation.Type;
import com.rendavan.iannotate.mupdf.MuPDFView.Mode;

import java.util.ArrayList;

class ShapeCreationTask extends AsyncTask<Object, Void, Void> {
    
    final MuPDFPageView pageView;
    /**
     * When true, the page view goes back to Viewing once creation completes.
     */
    final boolean changeMode;
    /**
     * Invoked with null at the end of onPostExecute, so it must not be null.
     */
    final CompletionCallback callback;

    ShapeCreationTask(MuPDFPageView pageView, boolean changeMode,
            CompletionCallback callback) {
                this.pageView = pageView;
                this.changeMode = changeMode;
                this.callback = callback;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // params[0] must be this nested list and params[1] a Mode; an element of another type
        // throws ClassCastException during the loop.
        ArrayList<ArrayList<DrawingPointF>> selectedAnnotsPoints = (ArrayList<ArrayList<DrawingPointF>>) params[0];
        for (ArrayList<DrawingPointF> arrays : selectedAnnotsPoints) {
            // Only lists of exactly two points make a shape; any other length, empty included,
            // produces nothing.
            if(arrays.size() == 2){
                DrawingPointF[] points = arrays.toArray(new DrawingPointF[arrays.size()]); 
                AnnotationCreator creator = new AnnotationCreator(pageView.mContext, pageView.onAnnotationEditListener.getDocument());
                // Pen type, color and width come from the first point only.
                int penType = points[0].penType;
                int color = points[0].penColor;
                int thickness = points[0].penWidth;
                PointF size = pageView.mCore.getPageSize(pageView.mPageNumber);
                // A mode other than the three shape modes creates nothing, though a creator is
                // still built for each two-point list.
                Mode mode = (Mode)params[1];
                if(mode == Mode.LineShape){
                    Annotation2 ia4Annot = creator.createAnnotation(Type.LINE,pageView.mPageNumber, 
                            points , penType,thickness,color,
                            size,pageView.getNewAnnotatationIndex());
                     // Without a bridge, the created annotation is not passed on anywhere here.
                     if(pageView.sessionDocumentAnnotationBridge != null){
                         pageView.sessionDocumentAnnotationBridge.onAnnotationAdded(ia4Annot, pageView.mPageNumber,(int)size.x,(int)size.y);
                }
                }else if(mode == Mode.SquareShape){
                    Annotation2 ia4Annot = creator.createAnnotation(Type.SQUARE,pageView.mPageNumber, 
                            points , penType,thickness,color,
                            size,pageView.getNewAnnotatationIndex());
                     if(pageView.sessionDocumentAnnotationBridge != null){
                         pageView.sessionDocumentAnnotationBridge.onAnnotationAdded(ia4Annot,pageView.mPageNumber,(int)size.x,(int)size.y);
                }
                }else if(mode == Mode.CircleShape){
                    Annotation2 ia4Annot = creator.createAnnotation(Type.CIRCLE,pageView.mPageNumber, 
                            points , penType,thickness,color,
                            size,pageView.getNewAnnotatationIndex());
                     if(pageView.sessionDocumentAnnotationBridge != null){
                         pageView.sessionDocumentAnnotationBridge.onAnnotationAdded(ia4Annot,pageView.mPageNumber,(int)size.x,(int)size.y);
                }
                }
            }
        }return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after every annotation is created, so the session update, mode
        // change and callback happen there in that order.
        if(pageView.sessionDocumentAnnotationBridge != null){
            pageView.sessionDocumentAnnotationBridge.onSessionUpdated(pageView.mPageNumber);
       }
        if(changeMode){
            pageView.setModeType(Mode.Viewing);
        }
        callback.onComplete(null);
    }
}
