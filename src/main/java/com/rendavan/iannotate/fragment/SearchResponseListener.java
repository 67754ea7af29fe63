/*
 * Applies each result the search task delivers to SearchFragment's views and file list: errors
 * show a toast, a response with isShared set stops the progress bar, and any other response adds
 * its files.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.adapter.CloudFileBrowserAdapter;
import com.rendavan.iannotate.cloud.OnResultListener;
import com.rendavan.iannotate.dto.ErrorMessage;
import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.model.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;

final class SearchResponseListener implements OnResultListener {

    final SearchFragment fragment;


    SearchResponseListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(BaseResponse response) {
        new StringBuilder("response: ").append(response);
        AppLog.verbose();

        // Any error shows the no-network toast and shows the list or the not-found text depending
        // on whether files already holds results; only error code 100 also hides the progress bar
        // and cancels the task.
        if (response instanceof ErrorMessage) {
            IAnnotateUtils.showShortToastResource(R.string.toast_no_network_connection, fragment.getActivity());
            if (fragment.files.isEmpty()) {
                fragment.resultsList.setVisibility(View.GONE);
                fragment.notFoundText.setVisibility(View.VISIBLE);
            } else {
                fragment.resultsList.setVisibility(View.VISIBLE);
                fragment.notFoundText.setVisibility(View.GONE);
            }
            if (((ErrorMessage) response).getErrorCode() == 100) {
                fragment.progressBar.setVisibility(View.GONE);
                fragment.searchTask.cancel(true);
            }
        } else {

            FileListResponse folderResponse = (FileListResponse) response;

            // This branch adds no files; it hides the progress bar and shows the not-found text if
            // nothing was collected.
            if (folderResponse.isShared) {
                fragment.progressBar.setVisibility(View.GONE);

                if (fragment.files.isEmpty()) {
                    fragment.resultsList.setVisibility(View.GONE);
                    fragment.notFoundText.setVisibility(View.VISIBLE);
                } else {
                    fragment.resultsList.setVisibility(View.VISIBLE);
                    fragment.notFoundText.setVisibility(View.GONE);
                }

            } else {
                // The response name is kept as nextPageToken only when count equals 2.
                if (folderResponse.count == 2) {
                    fragment.nextPageToken = folderResponse.name;
                }
                new StringBuilder("CloudType: ").append(folderResponse.count);
                AppLog.info();

                ArrayList<IAnnotateFile> nFiles = folderResponse.files;
                // Batches accumulate and the whole list is re-sorted after each,
                // case-insensitively: 'Beta.pdf' and 'alpha.pdf' end up as 'alpha.pdf',
                // 'Beta.pdf', although plain String order would put 'Beta.pdf' first.
                fragment.files.addAll(nFiles);

                Collections.sort(fragment.files, new FileNameComparator2(fragment));
                new StringBuilder("fileList.size: ").append(fragment.files.size());
                AppLog.info();

                // The adapter is created once, on the first batch, around fragment.files itself,
                // so later batches only need notifyDataSetChanged; the fragment becomes its
                // listener.
                if (fragment.adapter == null) {
                    fragment.adapter = new CloudFileBrowserAdapter(
                            fragment.getActivity(), fragment.files, true, false);

                    fragment.adapter.listener = fragment;
                    fragment.resultsList.setAdapter(fragment.adapter);

                }
                fragment.adapter.notifyDataSetChanged();
            }

        }
    }
}
