/*
 * Fragment that lists one document session's activity in a RecyclerView, in the order returned by
 * getCommentsReversed. onCreate reads the session id from the arguments, looks up the session and
 * builds the adapter. onViewCreated then attaches that adapter, so it depends on onCreate having
 * run first. Tapping a comment, annotation or asset item opens its document, or hands it back to
 * the activity that called this screen, and then finishes the host. A share item switches the host
 * to tab 2. reloadSessions rebuilds the list on demand.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Activity2;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.DocumentBrowserActivity;
import com.rendavan.iannotate.PdfActivityV2;
import com.rendavan.iannotate.adapter.ActivityItemClickListener;
import com.rendavan.iannotate.adapter.ActivityListAdapter;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionActivityListFragment extends BaseFragment
        implements ActivityItemClickListener {
    private static final String TAG = SessionActivityListFragment.class
            .getSimpleName();

    RecyclerView recyclerView;

    /* data */
    ActivityListAdapter adapter;
    /**
     * Starts as an empty list, so the adapter has data even when no session is found. onCreate and
     * reloadSessions replace it with the session's reversed comments.
     */
    List items;

    /**
     * Null when the arguments carry no matching id, or when the app has no session for that id.
     * reloadSessions then does nothing.
     */
    DocumentAnnotations session;

    public SessionActivityListFragment() {
        super();

        items = new ArrayList();
    }

    /**
     * Callers pass a Bundle with an int under SessionId. Without one, onCreate looks up id -1.
     */
    public static SessionActivityListFragment newInstance(Bundle args) {
        SessionActivityListFragment fragment = new SessionActivityListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_activity_list, container,
                false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips building the adapter, so adapter stays null. onViewCreated would
        // then set a null adapter, and reloadSessions stays a no-op.
        if (getActivity().isFinishing() || getArguments() == null)
            return ;

        int sessionId = getArguments().getInt("SessionId", -1);
        session = getApp().getSession(sessionId);
        
        // get the activity list
        if (session != null) {
            // Activity is fetched before the comments are read, so that the list is built after
            // the fetch request.
            session.fetchActivity(true);
            items = session.getCommentsReversed();
        }

        // prepare the list adapter
        adapter = new ActivityListAdapter(getActivity(), items, this, true);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity().isFinishing())
            return ;

        // Runs after onCreate, so adapter is already built here, or it is null when onCreate
        // returned early.
        recyclerView = (RecyclerView) view
                .findViewById(R.id.activity_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
	public final void onItemClick(int itemIndex) {
        // itemIndex indexes the same items list that the adapter holds, and reloadSessions keeps
        // the two in step.
        Activity2 activity2 = (Activity2) items.get(itemIndex);

        new StringBuilder("@@## on activity click: ").append(activity2.type);
        DebugLog.debug();

        // These type names all point into a document. For example, "pageComment" opens its
        // document, while a type ending in "share" falls to the else branch, and any other type
        // does nothing.
        if (activity2.type.endsWith("Comment")
                || activity2.type.endsWith("Annotation")
                || activity2.type.endsWith("Asset")
                || activity2.type.equals("assets")
                || activity2.type.equals("annotations"))
        {
            Document document = activity2.getDocument();

            // Both checks stop with a toast. The first covers a missing document, and the second a
            // document whose file is not present yet.
            if (document == null) {
                IAnnotateUtils.showToastResource(
                        R.string.toast_document_does_not_exist, getActivity());
                return ;
            }

            if (!document.hasFile()) {
                IAnnotateUtils.showToastResource(
                        R.string.toast_document_download_in_progress, getActivity());
                return ;
            }

            Intent intent = new Intent();

            // The document is identified by its container's local id plus its record id, wrapped
            // together in a DocumentMeta.
            intent.putExtra("extra_document_meta",
                    new DocumentMeta(document.container.document.localId,
                        document.info.record.recordId));

            // When the activity refers to a page, that page's backend record id is added as well,
            // so the viewer can go to that annotation.
            if (activity2.getPage() != null) {
                new StringBuilder("@@## selected annotation identifier:")
                        .append(activity2.getPage().backend.recordId);
                DebugLog.debug();
                intent.putExtra("extra_annotation_id",
                        activity2.getPage().backend.recordId);
            }

            // The cast requires the host to be a BaseActivity. When another activity started this
            // one, the intent goes back as RESULT_OK. Otherwise it is aimed at PdfActivityV2 and
            // started. In both cases the host then finishes.
            if (((BaseActivity) getActivity()).hasCallingActivity()) {
                getActivity().setResult(Activity.RESULT_OK,
                        intent);
            } else {
                intent.setClass(getActivity(), PdfActivityV2.class);
                startActivity(intent);
            }

            getActivity().finish();
            
        } else if (activity2.type.endsWith("share")) {
            // this item represents a share, so navigate to the share tab
            DocumentBrowserActivity activity = (DocumentBrowserActivity) getActivity();
            // Here the host must be a DocumentBrowserActivity. The tab strip and the pager both
            // move to index 2, and the pager moves without animation.
            activity.selectTab(2);

            activity.viewPager.setCurrentItem(2, false);
        }
    }

    /**
     * Does nothing until the adapter exists, or when no session was found. Otherwise, it re-reads
     * the comments and hands the new list to the adapter.
     */
    public final void reloadSessions() {
        if (adapter == null || session == null)
            return ;

        // items is replaced rather than updated in place. The adapter is handed the new list, so
        // onItemClick indexes the same list the adapter now holds.
        items = session.getCommentsReversed();
        adapter.setItems(items);
    }
}
