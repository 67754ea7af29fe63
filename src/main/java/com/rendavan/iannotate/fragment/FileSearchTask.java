/*
 * Runs one file-name search off the main thread and shows the result in the owning fragment.
 * onPreExecute shows the progress bar. doInBackground walks internal storage through the
 * fragment's searchFiles and sorts the matches by name. onPostExecute runs back on the UI thread,
 * replaces the fragment's results and switches between the list and the empty message. The task
 * uses the fragment's views and lists directly, so they must be set up before execute is called.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import android.os.AsyncTask;
import com.rendavan.iannotate.util.StorageOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * this class is responsible for searching files
 * 
 */
final class FileSearchTask extends AsyncTask {

    final FileSearchFragment2 fragment;

    FileSearchTask(FileSearchFragment2 searchFragment) {
        super();
        fragment = searchFragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] queries = (String[]) params;
        List list;
        String query = queries[0];
        list = null;
        java.util.ArrayList found;
        // An empty query skips the walk and returns null, which onPostExecute treats as nothing
        // searched rather than as no matches.
        if (!query.isEmpty()) {
            found = new ArrayList();
            fragment.searchFiles(new File(StorageOption.getInternalDirectoryPath()), query, found);
            Collections.sort(found, new FileNameComparator3(fragment));
            list = found;
        }

        return list;
    }

    @Override
    protected final void onPostExecute(Object result) {
        List list = (List) result;
        super.onPostExecute(list);
        fragment.results.clear();
        fragment.selectedItems.clear();
        // Any non-null list, even an empty one, means a search ran, so the no-files message is
        // set. A null result clears the message instead.
        if (list != null) {
            fragment.emptyTextView.setText(fragment.getString(R.string.no_files_found));
            fragment.results.addAll(list);
        } else {
            fragment.emptyTextView.setText("");
        }
        fragment.adapter.notifyDataSetChanged();
        // Here 8 is View.GONE and 0 is View.VISIBLE. An empty result list hides the list and shows
        // the message view.
        fragment.progressBar.setVisibility(8);
        if (fragment.results.isEmpty()) {
            fragment.resultsView.setVisibility(8);
            fragment.emptyTextView.setVisibility(0);
        } else {
            fragment.resultsView.setVisibility(0);
            fragment.emptyTextView.setVisibility(8);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        fragment.progressBar.setVisibility(0);
    }
}
