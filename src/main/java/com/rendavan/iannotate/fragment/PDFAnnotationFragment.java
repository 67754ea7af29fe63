/*
 * Lists the open document's annotations in a swipeable list and turns taps and swipe-deletes into
 * bus events. onCreate keeps the instance across configuration changes and loads the list and the
 * delete permission from the model's annotation source. onCreateView builds the adapter for the
 * current activity. A tap posts an AnnotationSelectedEvent carrying the matching MuPDF annotation.
 * A delete removes that annotation, reloads the list, rebuilds the adapter and posts an
 * AnnotationDeletedEvent with the page number.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotationbridge.AnnotationSource;
import com.rendavan.ia4.Annotation;
import com.rendavan.iannotate.adapter.AnnotationsListAdapter;
import com.rendavan.iannotate.eventbus.AnnotationDeletedEvent;
import com.rendavan.iannotate.eventbus.AnnotationSelectedEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;
import com.rendavan.iannotate.view.SwipeListView;

import java.util.ArrayList;

public class PDFAnnotationFragment extends BaseFragment implements AdapterView.OnItemClickListener, AnnotationsListAdapter.OnDeleteItemListener {

    private SwipeListView annotationsListView;
    private AnnotationSource annotationSource;
    private AnnotationsListAdapter annotationsListAdapter;
    private ArrayList<Annotation> annotationList;
    private boolean canEditAnnotations;
    private static final String TAG = PDFAnnotationFragment.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so the list built in onCreate
        // survives; the adapter is rebuilt in onCreateView for the current activity.
        setRetainInstance(true);

        annotationSource = Model.getInstance().getAnnotationSource();
        // getArguments() must be non-null; when the key is missing, deleting is allowed.
        canEditAnnotations = getArguments().getBoolean("CanUserDeleteAnnotation", true);
        annotationList = annotationSource.getIA4Annotations();
        // This adapter is replaced in onCreateView, which creates a new one bound to the current
        // activity.
        annotationsListAdapter = new AnnotationsListAdapter(getActivity(), annotationList);
        annotationsListAdapter.setDeleteListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_annotation_list, container, false);
        annotationsListView = (SwipeListView) view.findViewById(R.id.annotations_listview);
        annotationsListAdapter = new AnnotationsListAdapter(getActivity(), annotationList);
        annotationsListAdapter.setDeleteListener(this);
        annotationsListView.setAdapter(annotationsListAdapter);
        annotationsListView.setOnItemClickListener(this);
        annotationsListView.setEmptyView(view.findViewById(R.id.empty_annotations_textview));
        annotationsListView.setCanDelete(canEditAnnotations);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnnotationSelectedEvent annotationSelectedEvent = new AnnotationSelectedEvent();
        // position indexes annotationList, which matches the adapter's list because the two are
        // always refreshed together.
        annotationSelectedEvent.annotation = annotationSource.getMuPDFAnnotation(annotationList.get((int) position));
        BusProvider.getBus().post(annotationSelectedEvent);
        // On non-tablet devices, picking an annotation also finishes the host activity with a
        // slide transition.
        if (!Utils.isTabletDevice(getActivity())) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.pop_slide_in_left, R.anim.pop_slide_out_right);
        }
    }

    public void updateAnnotationList() {
        // Reloads the list and hands it to the existing adapter, so the list view keeps its
        // adapter.
        annotationList = annotationSource.getIA4Annotations();
        annotationsListAdapter.setAnnotationsList(annotationList);
    }

    @Override
    public void onItemDeleted(View v, int position) {
        AppLog.e(TAG, "Delete onItemDeleted posotion");
        // Positions past the end are ignored, for example a swipe that arrives after the list has
        // shrunk.
        if (annotationList != null && position < annotationList.size()) {
            AppLog.e(TAG, "Delete  size " + annotationList.size());
            // A null result means no MuPDF counterpart was found, and nothing is deleted.
            final com.rendavan.iannotate.mupdf.Annotation annot = annotationSource.getMuPDFAnnotation(annotationList.get(position));
            if (annot != null) {
                // The page number is read before delete() so the event can still report it.
                final int pageNo = annot.mPageNo;
                annot.delete();
                annotationList = annotationSource.getIA4Annotations();
                AppLog.e(TAG, "Delete deleteFinished ");
                // A new adapter replaces the old one, so its delete listener must be set again.
                annotationsListAdapter = new AnnotationsListAdapter(getActivity(), annotationList);
                annotationsListView.setAdapter(annotationsListAdapter);
                annotationsListAdapter.setDeleteListener(this);

                final AnnotationDeletedEvent annotationDeletedEvent = new AnnotationDeletedEvent();
                annotationDeletedEvent.pageNo = pageNo;
                BusProvider.getBus().post(annotationDeletedEvent);
            }
        }
    }

}
