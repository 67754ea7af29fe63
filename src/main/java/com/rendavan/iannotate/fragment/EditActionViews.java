/*
 * Pairs a row's edit view with its action view and finds other views by id from the root of their
 * hierarchy. The constructor needs at least one of the two views and takes the root from the edit
 * view if present, else from the action view. findView then searches that whole tree and returns
 * the first view with the id.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

final class EditActionViews {
    View actionView;
    Object tag;
    final CloudConnectionsFragment fragment;
    View editView;
    View rootView;

    public EditActionViews(CloudConnectionsFragment fragment, View editView, View actionView) {
        this.fragment = fragment;
        if (editView == null && actionView == null) {
            throw new IllegalArgumentException("Both editView and actionView are null");
        }
        this.editView = editView;
        this.actionView = actionView;
        this.rootView = editView != null? this.editView.getRootView():this.actionView.getRootView();
    }

    public final void setVisibility(int visibility) {
        this.editView.setVisibility(visibility);
        this.actionView.setVisibility(visibility);
    }

    public final View findView(int viewId) {
        return this.rootView.findViewById(viewId);
    }
}
