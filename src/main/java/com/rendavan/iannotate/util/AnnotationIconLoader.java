/*
 * Starts background rendering of annotation icons into ImageViews through one shared loader. Each
 * request puts a placeholder WeakTaskDrawable in the view, and that drawable weakly points at the
 * IconLoadTask doing the work. A later request for the same view finds the earlier task through
 * the view's current drawable, then either keeps it or cancels it. The context and the
 * showCenterLine flag live on the shared instance and are read by tasks while they run, so each
 * call overwrites values an earlier task may still read.
 */
package com.rendavan.iannotate.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.mupdf.Annotation;

public class AnnotationIconLoader {
    
    private static final String LOG_TAG = AnnotationIconLoader.class.getSimpleName();
    
    Context context;
    boolean showCenterLine;
    
    static AnnotationIconLoader instance;
    
    private AnnotationIconLoader() {
        
    }
    
    /**
     * Creates the single loader on the first call and returns that same object afterwards.
     */
    public static AnnotationIconLoader getInstance() {
        if (instance == null) {
            instance = new AnnotationIconLoader();
        }
        
        return instance;
    }

    /**
     * The requestId is also the ARGB colour the icon is tinted with, so two requests with the same
     * colour for the same view count as one.
     */
    public void loadIcon(Context context, ImageView imageView, Annotation.Type type, int requestId, boolean showCenterLine) {
        this.context = context;
        this.showCenterLine = showCenterLine;
        
    	IconLoadTask loadTaskToAbort = null;
    	
    	if (imageView != null) {
    		Drawable drawable = imageView.getDrawable();
    		if (drawable instanceof WeakTaskDrawable) {
    			loadTaskToAbort = (IconLoadTask) ((WeakTaskDrawable) drawable).taskRef.get();
    		}
    	}
    	
    	boolean stopLoading = true;
    	if (loadTaskToAbort != null) {
    		
    		// A task's requestId stays 0 until its doInBackground starts, so a task that is still
    		// queued never matches and is always cancelled and replaced.
    		if (loadTaskToAbort.requestId != 0 && loadTaskToAbort.requestId == requestId) {
    			stopLoading = false;
    		} else {
    			// abort
    			loadTaskToAbort.cancel(true);
    		}
    	}
    	
    	if (stopLoading) {
                
            IconLoadTask task = new IconLoadTask(this, imageView, type);
            // The ellipse mask bitmap is shown until the task finishes, and the drawable lets the
            // next call find this task from the view.
            WeakTaskDrawable drawable = new WeakTaskDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.ellipse_mask), task);

            imageView.setImageDrawable(drawable);
            task.execute(new Integer[] { requestId });
        }
    }
}
