/*
 * Starts a fresh background file search each time the search box text really changes. The new text
 * is compared with the shared static lastSearchedText, so a callback carrying the same text starts
 * nothing. Otherwise any unfinished FileSearchTask is cancelled and replaced by a new one stored
 * in the fragment.
 */
package com.rendavan.iannotate.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import android.os.AsyncTask;
import com.rendavan.iannotate.util.DebugLog;

final class SearchTextWatcher3 implements TextWatcher {

    final FileSearchFragment2 fragment;

    SearchTextWatcher3(FileSearchFragment2 searchFragment) {
        super();
        fragment = searchFragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        String tag = FileSearchFragment2.TAG;
        new StringBuilder("lastSearchedText: ").append(FileSearchFragment2.lastSearchedText);
        DebugLog.debug();
        String tag2 = FileSearchFragment2.TAG;
        new StringBuilder("s.toString(): ").append(text.toString());
        DebugLog.debug();
        // Typing "re" after "r" differs, so a search starts for "re". Clearing "re" to "" also
        // starts a task, which returns null and empties the list.
        if (!FileSearchFragment2.lastSearchedText.equals(text.toString())) {
            FileSearchFragment2.lastSearchedText = text.toString();
            FileSearchFragment2 searchFragment = fragment;
            String query = text.toString();
            DebugLog.trace();
            // Only an unfinished task is cancelled. A cancelled AsyncTask never runs
            // onPostExecute, so stale results cannot overwrite newer ones.
            if (searchFragment.searchTask != null && searchFragment.searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                searchFragment.searchTask.cancel(true);
            }
            searchFragment.searchTask = new FileSearchTask(searchFragment);
            FileSearchTask searchTask = searchFragment.searchTask;
            String[] queries = new String[1];
            queries[0] = query;
            searchTask.execute(queries);
            return;
        }
    }
}
