/*
 * Shows a document's annotations in a swipeable list, lets the user open one or swipe-delete it,
 * and reports both actions to the rest of the app. onCreate resolves the session and document ids,
 * fetches the sorted annotations from the document's annotation store and builds the adapter.
 * onCreateView then attaches that adapter, so onCreate must run first. The annotations list and
 * the adapter are shared by every handler: a click maps a list position to an annotation through
 * them, and a delete replaces both. Selections and deletions leave through AppState or the event
 * bus rather than through return values.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationManager;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.adapter.AnnotationDeleteListener;
import com.rendavan.iannotate.adapter.AnnotationListAdapter;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.CountEvent;
import com.rendavan.iannotate.eventbus.SelectedAnnotationEvent;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.DocumentSession;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.SwipeListView;

import java.util.ArrayList;

public class AnnotationListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
                                                                AnnotationDeleteListener
{

	private static final String TAG = AnnotationListFragment.class.getSimpleName();
	/**
	 * Swipe-enabled list whose delete permission is set from canUserDelete.
	 */
	private SwipeListView annotations_listview;
	/**
	 * Whether rows can be swiped to delete; taken from the session on first creation and from the
	 * saved state afterwards.
	 */
	private boolean canUserDelete;

	private final String canDeleteKey = "can_user_delete_annotation";

	private int sessionId;

	private int documentId;

	/**
	 * Saved-state keys, distinct from the argument keys "SessionId" and "extra_document_id", which
	 * are read only on first creation.
	 */
	private final String sessionIdKey = "session_id";

	private final String documentIdKey = "session_document_id";

	private AnnotationListAdapter annotationAdapter;

	/**
	 * Raw list of Annotation2 objects in sorted order. The list view reports positions in this
	 * list, so it must be the same list the current adapter shows.
	 */
	private ArrayList annotations;
	/**
	 * Annotation store of the document's session; it turns list entries into MuPDF annotations for
	 * selection and deletion.
	 */
	private AnnotationManager annotationsHelper;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fr_annotation_list, container, false);

		// Skipped while finishing because onCreate also returned early and left the adapter unset.
		if (getActivity().isFinishing())
		{
			return view;
		}

		annotations_listview = (SwipeListView) view.findViewById(R.id.annotations_listview);
		// annotationAdapter is null when onCreate found no document or returned early, so the list
		// shows only its empty view.
		annotations_listview.setAdapter(annotationAdapter);
		annotations_listview.setOnItemClickListener(this);
		annotations_listview.setEmptyView(view.findViewById(R.id.empty_annotations_textview));
		annotations_listview.setCanDelete(canUserDelete);
		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getActivity().isFinishing())
		{
			return;
		}

		// Retaining the instance keeps the adapter and lists across configuration changes. The
		// saved-state branch below therefore runs only when the fragment is rebuilt from scratch,
		// such as after process death.
		setRetainInstance(true);

		if (savedInstanceState != null)
		{
			canUserDelete = savedInstanceState.getBoolean(canDeleteKey);
			sessionId = savedInstanceState.getInt(sessionIdKey);
			documentId = savedInstanceState.getInt(documentIdKey);
		}
		else
		{
			// First creation: the ids come from the arguments and the delete permission from the
			// session itself.
			Bundle args = getArguments();
			sessionId = args.getInt("SessionId");
			documentId = args.getInt("extra_document_id");

			canUserDelete = getApp().getSession(sessionId).canDelete();

		}

		// A null document leaves annotationsHelper, annotations and annotationAdapter null.
		// refreshAnnotations later looks the store up again on its own.
		Document document = getApp().getDocument(sessionId, documentId);

		if (document != null)
		{
			DocumentSession session = DocumentSession.getInstance(document);
			annotationsHelper = session.annotationStore;
			annotations = annotationsHelper.getSortedAnnotations();

			annotationAdapter = new AnnotationListAdapter(getActivity(), annotations);
			// Row delete buttons call back into onDeleteClick.
			annotationAdapter.deleteListener = this;
		}

	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		getApp().trackEvent("Navigation & Document", "click", "Annotation in Annotation List");
		SelectedAnnotationEvent annotationEvent = new SelectedAnnotationEvent();
		// The clicked position indexes the same list the adapter holds, so it maps directly to the
		// Annotation2 and then to its MuPDF annotation.
		annotationEvent.annotation = annotationsHelper.getMuPDFAnnotation((Annotation2) annotations.get(position));
		// phones hand the selection back through the app state and close the list
		if (!IAnnotateUtils.isTablet(getActivity()))
		{
			AppState appState = AppState.getInstance();
			appState.payload = annotationEvent;
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.pop_slide_in_left, R.anim.pop_slide_out_right);
		}
		else
		{
			// On tablets the list stays open and the selection goes out on the event bus.
			BusProvider.getBus().post(annotationEvent);
		}
	}

	/**
	 * Re-reads the sorted annotations and pushes them into the existing adapter in place. Unlike
	 * onDeleteClick it keeps the adapter, and it fetches the annotation store through the session
	 * if onCreate left it null.
	 */
	public final void refreshAnnotations()
	{
		if (annotationsHelper == null)
		{
			annotationsHelper = DocumentSession.getInstance(getApp().getSession(sessionId).findDocument(documentId)).annotationStore;
		}
		annotations = annotationsHelper.getSortedAnnotations();
		annotationAdapter.annotations = annotations;
		annotationAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDeleteClick(int position)
	{
		DebugLog.trace();

		if (annotations != null)
		{
			// Only positions below the current size are handled; larger ones are dropped silently.
			if ((position < annotations.size()))
			{
				new StringBuilder("Delete  size ").append(annotations.size());
				DebugLog.trace();
				Annotation2 a2 = (Annotation2) annotations.get(position);
				Annotation annotation = annotationsHelper.getMuPDFAnnotation(a2);
				if (annotation != null)
				{
					// The page number is captured before delete so it can still be reported
					// afterwards.
					int pageNo = annotation.mPageNo;
					annotation.delete();
					// The list is re-read from the store after deletion and a new adapter replaces
					// the old one, so the delete listener must be attached again.
					annotations = annotationsHelper.getSortedAnnotations();
					DebugLog.trace();
					annotationAdapter = new AnnotationListAdapter(getActivity(), annotations);
					annotations_listview.setAdapter(annotationAdapter);
					annotationAdapter.deleteListener = this;

					// CountEvent carries the deleted annotation's page number in its count field.
					CountEvent event = new CountEvent();
					event.count = pageNo;

					BusProvider.getBus().post(event);

				}

			}

		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved under the keys that onCreate reads back when savedInstanceState is present.
		outState.putBoolean(canDeleteKey, canUserDelete);
		outState.putInt(sessionIdKey, sessionId);
		outState.putInt(documentIdKey, documentId);
	}
}
