package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.squareup.otto.Subscribe;

final class SessionUpdateHandler
{
    final ActivityListFragment fragment;

    SessionUpdateHandler(ActivityListFragment activitylistfragment)
    {
        fragment = activitylistfragment;
    }

    @Subscribe
    public final void onSessionUpdateEvent(NoteChangeEvent notechangeevent)
    {
        // Reloads the list only for index 7 events whose owner is this fragment's document
        // container; the document must already be loaded.
        if(notechangeevent.index == 7 && notechangeevent.owner.document.localId == fragment.document.container.document.localId)
        {
            fragment.activities = fragment.document.getActivities();
            fragment.adapter.setItems(fragment.activities);
            // The list shows once it has entries (0 is visible, 8 is gone), as in onViewCreated.
            fragment.emptyView.setVisibility(fragment.activities.isEmpty() ? 0 : 8);
            fragment.recyclerView.setVisibility(fragment.activities.isEmpty() ? 8 : 0);
        }
    }
}
