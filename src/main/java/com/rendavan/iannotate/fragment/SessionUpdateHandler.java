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
        // Reloads the list only for index 7 events whose owner description matches this fragment's
        // document container; the document must already be loaded.
        if(notechangeevent.index == 7 && notechangeevent.owner.getDescription().equals(fragment.document.container.getDescription()))
        {
            fragment.activities = fragment.document.getActivities();
            fragment.adapter.setItems(fragment.activities);
        }
    }
}
