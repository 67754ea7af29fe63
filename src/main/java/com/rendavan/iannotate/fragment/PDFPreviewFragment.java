/*
 * Shows a scrollable list of page thumbnails for a PDF, built from the core object and starting
 * page given in the fragment arguments. onCreate builds the thumbnail adapter once, and the
 * instance is retained. onCreateView binds that adapter to the list, scrolls to the current page
 * and, a moment later, re-renders the rows on screen. Tapping a row posts a GoToPageEvent on the
 * shared bus. On phones the hosting activity then closes; on tablets the list stays open and marks
 * the tapped page as current.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.analytics.AnalyticsUtil;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.GoToPageEvent;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.mupdf.PDFPreviewPagerAdapter;
import com.rendavan.iannotate.util.Utils;

/**
 * This Fragment hold {@link ListView} the PDF pages
 * 
 */
public class PDFPreviewFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ListView                                         previewPageList;
    PDFPreviewPagerAdapter                           previewPagerAdapter;
    private MuPDFCore                                pdfCore;
    private int                                      currentIndex;
    private static final String                      TAG = PDFPreviewFragment.class
                                                             .getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter and core across rotation, so this method is not
        // rerun, while onCreateView runs again and rebinds them.
        setRetainInstance(true);
        Bundle data = getArguments();
        // The arguments are required: the core comes from the "mupdf core" key, and the starting
        // page from "page index", which defaults to 0.
        pdfCore = (MuPDFCore) data.getSerializable("mupdf core");
        currentIndex = data.getInt("page index", 0);

        // Construct our adapter with this core
        previewPagerAdapter = new PDFPreviewPagerAdapter(getActivity().getApplicationContext(), pdfCore);
        previewPagerAdapter.setCurrentlyViewing(currentIndex);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_pdf_preview, null);
        previewPageList = (ListView) rootView.findViewById(R.id.preview_page_listview);
        previewPageList.setAdapter(previewPagerAdapter);
        previewPageList.setOnItemClickListener(this);
        previewPageList.setSelection(currentIndex);
        // The short delay lets the list lay out its rows first. refreshVisibleViews reads the
        // first and last visible positions and the child views, which are not populated before
        // layout.
        previewPageList.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshVisibleViews();
            }
        }, 10);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!Utils.isKindleFire()) {
            getIannotateApp().sendAnalytics("Navigation & Document",
                    "Page Thumbnail", "click");
        } else {
            AnalyticsUtil.logFlurryAnalyticsEvents("Navigation & Document", "Page Thumbnail", "click");
        }
        GoToPageEvent goToPageEvent = new GoToPageEvent();
        // The tapped row position is sent as the page number, the same way currentIndex selects a
        // row.
        goToPageEvent.pageNo = pos;
        BusProvider.getBus().post(goToPageEvent);
        // The event is posted before the activity finishes, so subscribers receive it while the
        // preview is still up.
        if (!Utils.isTabletDevice(getActivity())) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.pop_slide_in_left, R.anim.pop_slide_out_right);
        } else {
            // On tablets the preview stays visible, so the fragment, the list and the adapter are
            // all moved to the tapped page.
            currentIndex = pos;
            previewPageList.setSelection(pos);
            previewPagerAdapter.setCurrentlyViewing(pos);
        }
    }

    /**
     * Redraws each on-screen row by passing its existing child view back to the adapter's getView
     * as the view to reuse, without resetting the adapter. List positions count header rows, so
     * dataPosition subtracts the header count and is range-checked against the adapter, while
     * getChildAt counts from the first visible row. Example: first visible 5 with one header gives
     * dataPosition 4 and childPosition 0.
     */
    void refreshVisibleViews() {
        if (previewPagerAdapter != null) {
            for (int i = previewPageList.getFirstVisiblePosition(); i <= previewPageList
                    .getLastVisiblePosition(); i++) {
                int dataPosition = i - previewPageList.getHeaderViewsCount();
                int childPosition = i - previewPageList.getFirstVisiblePosition();
                if (dataPosition >= 0 && dataPosition < previewPagerAdapter.getCount())
                    if (previewPageList.getChildAt(childPosition) != null)
                        previewPagerAdapter.getView(dataPosition, previewPageList.getChildAt(childPosition),
                                previewPageList);
            }
        }
    }
}
