/*
 * Holds a search's result marks, its query and the selected position; index -1 means nothing is
 * selected, and getSelectedResult then returns null.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.model.PageMark;

import java.util.ArrayList;

public final class SearchResults {
    public ArrayList results;
    public String query = "";
    public int currentIndex = -1;

    public final PageMark getSelectedResult() {
        if (this.currentIndex == -1) {
            return null;
        }
        return (PageMark) this.results.get(this.currentIndex);
    }
}
