/*
 * Shows the open tab list and hands its work to a TabListHandler: inflating the layout, binding
 * the list view, restoring names, paths and the selected row, and saving them.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabListFragment extends Fragment {

    public TabListHandler handler = new TabListHandler(this);

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return TabListHandler.inflateView(inflater, container);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        handler.bindListView(view);

        super.onViewCreated(view, savedInstanceState);
    }

    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        
        
        // restoreState needs the list view bound in onViewCreated, which runs before this
        // callback.
        handler.restoreState(savedInstanceState);
        
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {

        handler.saveState(outState);

        super.onSaveInstanceState(outState);
    }

}
