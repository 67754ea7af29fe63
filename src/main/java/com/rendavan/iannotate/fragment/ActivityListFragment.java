/*
 * Shows a document's activity entries in a list and passes a tapped entry on to other screens.
 * onCreate reads the DocumentMeta argument, finds the document, fetches its activity and builds
 * the adapter. onViewCreated attaches that adapter and chooses between the list and the
 * empty-state text. While the fragment is resumed, SessionUpdateHandler listens on the event bus
 * and reloads the list when a note-change event matches this document. Taps come back through
 * onItemClick, which hands the entry over through AppState on phones or through the bus on
 * tablets.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendavan.annotation.Activity2;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.adapter.ActivityItemClickListener;
import com.rendavan.iannotate.adapter.ActivityListAdapter;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ItemEvent;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.List;

public class ActivityListFragment extends BaseFragment implements ActivityItemClickListener
{
    private static final String TAG = ActivityListFragment.class.getSimpleName();
    /**
     * Raw list taken from the document and shared with the adapter; SessionUpdateHandler replaces
     * it on updates. It stays null when there is no document_meta argument, and onViewCreated
     * treats that as empty.
     */
    List activities;
    ActivityListAdapter adapter;
    Document document;
    TextView emptyView;
    private DocumentMeta documentMeta;
    RecyclerView recyclerView;
    /**
     * Made once with the fragment so the same instance is registered in onResume and unregistered
     * in onPause.
     */
    final SessionUpdateHandler sessionUpdateHandler = new SessionUpdateHandler(this);

    public ActivityListFragment()
    {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        return layoutinflater.inflate(com.rendavan.android.iannotate.R.layout.fr_activity, viewgroup, false);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Skipped while the host is finishing, so nothing is looked up for a closing screen;
        // onViewCreated makes the same check.
        if(!getActivity().isFinishing())
        {
            // Retained across configuration changes, so the fetched activities and the adapter
            // survive rotation and onCreate does not run again.
            setRetainInstance(true);
            Bundle bundle1 = getArguments();
            if(bundle1 != null)
                documentMeta = (DocumentMeta)bundle1.getSerializable("document_meta");
            if(documentMeta != null)
            {
                document = getApp().findDocument(documentMeta.getSessionId(), documentMeta.getDocumentId());
                // The container is asked to fetch activity before the list is read on the next
                // line.
                document.container.fetchActivity(true);
                activities = document.getActivities();
                // This fragment is passed as the click listener, so taps arrive at onItemClick
                // with the row index.
                adapter = new ActivityListAdapter(getActivity(), activities, this, false);
            }
        }
    }

    @Override
    public final void onItemClick(int i)
    {
        // i is the adapter position, and activities is the list given to the adapter.
        Activity2 activity2 = (Activity2)activities.get(i);
        ItemEvent itemevent = new ItemEvent();
        // An entry without a page leaves the event's item unset, so receivers get an event with no
        // item.
        if(activity2.getPage() != null)
            itemevent.item = activity2;
        if(!IAnnotateUtils.isTablet(getActivity()))
        {
            // On phones the event is handed over through the app state and this screen is closed
            AppState.getInstance().payload = itemevent;
            getActivity().finish();
            getActivity().overridePendingTransition(com.rendavan.android.iannotate.R.anim.pop_slide_in_left, com.rendavan.android.iannotate.R.anim.pop_slide_out_right);
        } else
        {
            // On tablets the event goes straight to bus subscribers and the activity is not
            // finished.
            BusProvider.getBus().post(itemevent);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration is skipped when the host is a BaseActivity whose session is invalid;
        // onPause repeats the same test before unregistering.
        if(!(getActivity() instanceof BaseActivity) || ((BaseActivity)getActivity()).isSessionValid())
            BusProvider.getBus().register(sessionUpdateHandler);
    }

    @Override
    public final void onPause()
    {
        if(!(getActivity() instanceof BaseActivity) || ((BaseActivity)getActivity()).isSessionValid())
            BusProvider.getBus().unregister(sessionUpdateHandler);
        super.onPause();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        if(!getActivity().isFinishing())
        {
            recyclerView = (RecyclerView)view.findViewById(com.rendavan.android.iannotate.R.id.activities_list_recyclerview);
            emptyView = (TextView)view.findViewById(com.rendavan.android.iannotate.R.id.empty_activities_textview);
            LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearlayoutmanager);
            recyclerView.setAdapter(adapter);
            // A null list (no document) and an empty list both show the empty text; 0 is VISIBLE
            // and 8 is GONE.
            if(activities == null || activities.isEmpty())
            {
                emptyView.setVisibility(0);
                recyclerView.setVisibility(8);
            } else
            {
                emptyView.setVisibility(8);
                recyclerView.setVisibility(0);
            }
        }
    }
}
