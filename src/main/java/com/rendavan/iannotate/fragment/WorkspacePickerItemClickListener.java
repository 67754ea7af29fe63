/*
 * Handles a tap in the workspace picker list. Every tap is tracked as an analytics event, but
 * selection happens only when a sessionCreatedListener is set.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.rendavan.annotation.DocumentAnnotations;

final class WorkspacePickerItemClickListener implements AdapterView.OnItemClickListener {
    final SessionBrowserFragment fragment;

    WorkspacePickerItemClickListener(SessionBrowserFragment sessionBrowserFragment) {
        fragment = sessionBrowserFragment;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.getApp().trackEvent("Workspace Picker", "open", "Workspace Open");
        if (fragment.sessionCreatedListener != null) {
            // selectedSession is set before the notify so the redraw below marks this row checked
            // in SessionListAdapter2.getView. The position indexes filteredSessions, the same list
            // getSession reads.
            fragment.selectedSession = (DocumentAnnotations) fragment.filteredSessions.get(position);
            fragment.sessionCreatedListener.onSessionSelected(fragment.sessionAdapter
                    .getSession(position));
            fragment.sessionAdapter.notifyDataSetChanged();
        }

    }
};
