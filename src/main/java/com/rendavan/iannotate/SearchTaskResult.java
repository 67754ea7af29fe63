/*
 * Holds the state of one search: the result list, the searched text and the index of the chosen
 * result. INVALID_INDEX means no result is chosen. getSelectedSearchResult returns null for that
 * index and otherwise reads the list directly, so the list must be set first.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.model.SearchResultItem;

import java.util.ArrayList;

public class SearchTaskResult
{
	private ArrayList<SearchResultItem> result;
	public static final int INVALID_INDEX = -1;
	public String searchedText = "";
	public int selectedResultIndex = INVALID_INDEX;
	
	public ArrayList<SearchResultItem> getResult()
	{
		return result;
	}
	public void setResult(ArrayList<SearchResultItem> r)
	{
		result = r;
	}
	
	public SearchResultItem getSelectedSearchResult()
	{
		//TODO: check index and array bounds
		return (selectedResultIndex != INVALID_INDEX) ? result.get(selectedResultIndex) : null;
	}
	public String getSearchedText() {
		return searchedText;
	}
	public void setSearchedText(String mSearchedText) {
		this.searchedText = mSearchedText;
	}
	public int getSelectedResultIndex() {
		return selectedResultIndex;
	}
	public void setSelectedResultIndex(int selectedResultIndex) {
		this.selectedResultIndex = selectedResultIndex;
	}
	
}
