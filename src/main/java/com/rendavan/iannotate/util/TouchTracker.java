/*
 * Holds the state of one touch gesture for the whole process: start and current coordinates, zoom
 * factor, a velocity tracker and a dragging flag. It has no logic, and callers read and write the
 * public fields directly.
 */
package com.rendavan.iannotate.util;

import android.view.VelocityTracker;

public class TouchTracker {
	
	private static final String LOG_TAG = TouchTracker.class.getSimpleName();

    /**
     * Public, so callers can replace it or set it to null; the next getInstance then creates a
     * fresh tracker.
     */
    public static TouchTracker instance = null;

    public float startX;
    public float startY;
    public float currentX;
    public float currentY;
    public float zoomFactor;
    public VelocityTracker velocityTracker = null;
    public boolean dragging = false;
    
    
    public static TouchTracker getInstance() {
        if (instance == null) {
            instance = new TouchTracker();
        }
        
        return instance;
    }
}
