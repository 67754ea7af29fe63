/*
 * Groups a modal's edit view and action view so one call can show or hide both. Child views are
 * looked up through the root view of whichever of the two was given.
 */
package com.rendavan.iannotate;

import android.view.View;

/**
 * Holds the editView and actionView, sets their visibility together and finds views in their root view.
 *
 */
final class ActionModalViews {
    
	final DocumentActionModalActivity activity;
    
	/**
	 * At least one view must be non-null. The root view comes from the first argument when it is
	 * present, otherwise from the second.
	 */
	public ActionModalViews(DocumentActionModalActivity activity, View actionView1, View actionView2) {
    	this.activity = activity;
        if (actionView1 == null && actionView2 == null) {
            throw new IllegalArgumentException("Both editView and actionView are null");
        }
        this.editView = actionView1;
        this.actionView = actionView2;
        this.rootView = actionView1 != null ? actionView1.getRootView() : actionView2.getRootView();
    }

    View rootView;
    View editView;
    View actionView;

    /**
     * Calls setVisibility on both views, so both must be non-null when this runs.
     */
    public final void setViewsVisibility(int visibility) {
        this.editView.setVisibility(visibility);
        this.actionView.setVisibility(visibility);
    }

    public final View findViewById(int id) {
        return this.rootView.findViewById(id);
    }
}
