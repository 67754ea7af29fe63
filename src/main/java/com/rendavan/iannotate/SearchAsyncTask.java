/*
 * Background search of one document for one query. Pages run from the start page to the last page,
 * then wrap from page 0 up to the start page, so each page is visited once unless the task is
 * cancelled. Each page contributes text-hit marks (type 1) from the PDF core and note marks (type
 * 2) for annotations whose contents contain the query. The combined list reaches the owning
 * SearchTaskBase on the UI thread as SearchResults.
 */
package com.rendavan.iannotate;

import android.graphics.RectF;
import android.os.AsyncTask;

import com.rendavan.annotate.AnnotationManager;
import com.rendavan.annotation.Annotation2;
import com.rendavan.iannotate.mupdf.TextWord;
import com.rendavan.iannotate.model.PageMark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SearchAsyncTask extends AsyncTask {
    final SearchTaskBase owner;
    final int startPage;
    final AnnotationManager callback;
    final String query;

    SearchAsyncTask(SearchTaskBase searchTaskBase, int i, AnnotationManager annotationManager, String str) {
        this.owner = searchTaskBase;
        this.startPage = i;
        this.callback = annotationManager;
        this.query = str;
    }

    /**
     * Builds marks for page index i2 after publishing i, the count of pages done, as progress. A
     * hit whose snippet cannot be built alone is kept pending in rectF and grown with later hits
     * until the union yields a snippet.
     */
    private ArrayList searchPageMatches(int i, int i2) {
        publishProgress(new Integer[]{Integer.valueOf(i)});
        ArrayList arrayList = new ArrayList();
        RectF[] searchPage = this.owner.core.searchPage(i2, this.query);
        TextWord[][] textWordArray = this.owner.core.textWordArray(i2);
        if (searchPage.length > 0) {
            RectF rectF = null;
            for (int i3 = 0; i3 < searchPage.length; i3++) {
                String extractSnippet = this.owner.extractSnippet(textWordArray, searchPage[i3], this.query);
                if (extractSnippet != null) {
                    // Before a resolved hit is added, the pending rectangle gets one more try on
                    // its own and is dropped if it still fails.
                    if (rectF != null) {
                        String extractSnippet2 = this.owner.extractSnippet(textWordArray, rectF, this.query);
                        if (extractSnippet2 != null) {
                            // Marks store 1-based page numbers, hence i2 + 1.
                            arrayList.add(new PageMark(1, extractSnippet2, i2 + 1, rectF));
                        }
                        rectF = null;
                    }
                    arrayList.add(new PageMark(1, extractSnippet, i2 + 1, searchPage[i3]));
                } else if (rectF == null) {
                    rectF = searchPage[i3];
                } else {
                    rectF.union(searchPage[i3]);
                    String extractSnippet3 = this.owner.extractSnippet(textWordArray, rectF, this.query);
                    if (extractSnippet3 != null) {
                        arrayList.add(new PageMark(1, extractSnippet3, i2 + 1, rectF));
                        rectF = null;
                    }
                }
            }
            // A rectangle still pending after the last hit gets one final try.
            if (rectF != null) {
                String extractSnippet4 = this.owner.extractSnippet(textWordArray, rectF, this.query);
                if (extractSnippet4 != null) {
                    arrayList.add(new PageMark(1, extractSnippet4, i2 + 1, rectF));
                }
            }
        }
        return arrayList;
    }

    private List searchNoteMatches(int i) {
        ArrayList arrayList = new ArrayList();
        List ia4AnnotationsForPage = this.callback.getIa4AnnotationsForPage(i);
        if (ia4AnnotationsForPage != null && !ia4AnnotationsForPage.isEmpty()) {
            Iterator it = ia4AnnotationsForPage.iterator();
            while (it.hasNext()) {
                Annotation2 annotation2 = (Annotation2) it.next();
                // Case-insensitive containment test; the whole note text is passed as the snippet
                // range, and the page number is taken from the annotation unchanged.
                if (annotation2.getContents() != null && !annotation2.getContents().isEmpty() && annotation2.getContents().toLowerCase().contains(this.query.toLowerCase())) {
                    String buildSnippet = this.owner.buildSnippet(annotation2.getContents(), 0, annotation2.getContents().length() - 1, this.query);
                    PageMark pageMark = new PageMark(2, buildSnippet, annotation2.getPage(), null);
                    pageMark.annotation = annotation2;
                    arrayList.add(pageMark);
                }
            }
        }
        return arrayList;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        int i = 0;
        ArrayList arrayList = new ArrayList();
        int i2 = 0;
        // First pass, from the start page to the last page; isCancelled is checked before each
        // page, so a cancel stops the search between pages.
        for (int i3 = this.startPage; i3 < this.owner.core.countPages() && !isCancelled(); i3++) {
            arrayList.addAll(searchPageMatches(i2, i3));
            arrayList.addAll(searchNoteMatches(i3));
            i2++;
        }
        // Wrap-around pass; i2 keeps counting across both loops. Example: 5 pages and start page 3
        // search pages 3, 4, 0, 1, 2 with progress 0 to 4.
        while (i < this.startPage && !isCancelled()) {
            arrayList.addAll(searchPageMatches(i2, i));
            arrayList.addAll(searchNoteMatches(i));
            i2++;
            i++;
        }
        return arrayList;
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        ArrayList arrayList = (ArrayList) obj;
        ((SearchTaskBase) this.owner).activity.getAppInstance().logEventWithCount("Navigation & Document", "search", "Document Search", arrayList != null ? arrayList.size() : 0);
        SearchResults searchResults = new SearchResults();
        searchResults.results = arrayList;
        searchResults.query = this.query;
        this.owner.onSearchComplete(searchResults);
    }

    @Override // android.os.AsyncTask
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
