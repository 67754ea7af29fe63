/*
 * Scans internal storage for the file browser off the UI thread and publishes the sorted result.
 * onPreExecute shows the progress bar, and doInBackground rebuilds the fragment's allFiles and
 * sorts it by the sort_type preference. onPostExecute, back on the UI thread, copies that list
 * into files and reveals the list.
 */
package com.rendavan.iannotate.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppPreferences;

import java.util.Collections;
import java.util.List;

final class ScanFilesTask extends AsyncTask {

    final FileBrowserFragment2 fragment;

    private ScanFilesTask(final FileBrowserFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    ScanFilesTask(final FileBrowserFragment2 fragment, byte unused) {
        this(fragment);
    }

    @Override
    protected final Object doInBackground(final Object ... params) {
        this.fragment.allFiles.clear();
        if(this.fragment.currentDir != null){
            this.fragment.scanDirectory(this.fragment.currentDir);
        }

        String sortType = AppPreferences.getInstance(this.fragment.getActivity()).getString("sort_type");
        // A missing preference sorts alphabetically; a value matching neither the alphabetical nor
        // the file-size label leaves the scan order as it is. Each order is followed by the stable
        // directories-first sort, which keeps the first order within each group.
        if(sortType == null && TextUtils.isEmpty(sortType)){
            Collections.sort(this.fragment.allFiles, new NameComparator(this.fragment));
            Collections.sort(this.fragment.allFiles, new DirectoriesFirstComparator(this.fragment));
        }else{
            if(sortType.equals(this.fragment.getString(R.string.by_alphabetical))){
               Collections.sort(this.fragment.allFiles, new NameComparator(this.fragment));
               Collections.sort(this.fragment.allFiles, new DirectoriesFirstComparator(this.fragment));
            }else if(sortType.equals(this.fragment.getString(R.string.by_filesize))){
                Collections.sort(this.fragment.allFiles, new SizeComparator(this.fragment));
                Collections.sort(this.fragment.allFiles, new DirectoriesFirstComparator(this.fragment));
            }
        }
        // The same allFiles list is returned, not a copy.
        return this.fragment.allFiles;
    }

    @Override
    protected final void onPostExecute(final Object allFiles) {
        this.fragment.files.clear();
        this.fragment.files.addAll((List) allFiles);
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.recyclerView.setVisibility(View.VISIBLE);
        this.fragment.adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.fragment.progressBar.setVisibility(View.VISIBLE);
        this.fragment.recyclerView.setVisibility(View.GONE);
    }

}
