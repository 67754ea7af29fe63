/*
 * Starts a search when Enter is released in the search field, replacing any running task with a
 * new RemoteFilesLoadTask whose results go to the fragment's searchListener.
 */
package com.rendavan.iannotate.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.rendavan.iannotate.cloud.RemoteFilesLoadTask;
import com.rendavan.iannotate.dto.FolderRequest;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

final class SearchKeyListener implements View.OnKeyListener {

    final SearchFragment fragment;

    SearchKeyListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {

        AppLog.verbose();

        // Only Enter's key-up is consumed; it returns true even when the trimmed query is blank
        // and nothing starts, while every other key event returns false.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {

            if (!TextUtils.isEmpty(fragment.searchEditText.getText().toString().trim())) {

                // A previous task is cancelled unless already cancelled, then dropped, so
                // searchTask only refers to the newest search.
                if (fragment.searchTask != null) {
                    if (!fragment.searchTask.isCancelled()) {
                        fragment.searchTask.cancel(true);
                    }

                    fragment.searchTask = null;
                }

                fragment.progressBar.setVisibility(View.VISIBLE);

                FolderRequest request = new FolderRequest(
                        FolderRequest.TAG);
                request.name = fragment.searchEditText.getText().toString().trim();
                // The request carries the trimmed query and the connection list stored under
                // 'remote_connections', the list SearchFragment rewrites on 'Update_Remote'.
                request.files = (ArrayList<Remote>) IAnnotateUtils.loadObject(
                        fragment.getActivity(), "remote_connections");

                fragment.searchTask = new RemoteFilesLoadTask(fragment.getActivity(), request,
                        fragment.searchListener);
                fragment.searchTask.execute();

                // Old results are cleared and the adapter refreshed so the new search's batches
                // start from an empty list.
                fragment.resultBuffer.clear();
                fragment.files.clear();

                if (fragment.adapter != null) {

                    fragment.adapter.notifyDataSetChanged();
                }

                IAnnotateUtils.hideKeyboard(fragment.getActivity(), fragment.searchEditText.getWindowToken());
            }

            return true;
        } else {
            return false;
        }
    }
}
