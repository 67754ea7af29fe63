/*
 * Process-wide store of per-key viewer state, kept in three static maps keyed by the same string:
 * search results, outline data and the selected view. Entries stay until clearKey or
 * removeSearchResults removes them. The singleton from getInstance holds no data of its own, so
 * every method works on the same static maps.
 */
package com.rendavan.iannotate.util;

import com.rendavan.iannotate.SearchResults;
import com.rendavan.iannotate.mupdf.OutlineActivityData;

import java.util.HashMap;

public final class SearchUtilData {

	public static enum Views {
		NONE, SEARCH, ANNOTATIONS, ACTIVITY
	}

	private static final HashMap searchResultsMap = new HashMap();
	private static final HashMap stateMap = new HashMap();
	private static final HashMap viewsMap = new HashMap();
	
	private static SearchUtilData instance ;

	public static SearchResults getSearchResults(String s) {
		return (SearchResults) searchResultsMap.get(s);
	}
	
	public static synchronized SearchUtilData getInstance() {
		if (instance == null) {
			instance = new SearchUtilData();
		}
		return instance;
	}
	
	public static void clearKey(String key) {
		viewsMap.remove(key);
		searchResultsMap.remove(key);
		stateMap.remove(key);
		
	}
	
	/**
	 * An absent key yields ANNOTATIONS, never null; NONE must be stored explicitly.
	 */
	public static Views getViews(String key){
		Views view;
		if ((view = (Views)viewsMap.get(key)) == null) {
			view = Views.ANNOTATIONS;
		}
		return view;
	}
	
	public static void putViews(String key, Views view) {
		viewsMap.put(key, view);
		
	}
	
	/**
	 * The outline read for a file is kept in stateMap until clearKey.
	 */
	public static OutlineActivityData getOutlineData(String key) {
		return (OutlineActivityData) stateMap.get(key);
	}

	public static void setOutlineData(String key, OutlineActivityData data) {
		stateMap.put(key, data);
	}

	public static void putSearchResults(String key, SearchResults results) {
		searchResultsMap.put(key, results);
	}
	
	/**
	 * Returns the removed results, or null when the key had none.
	 */
	public static SearchResults removeSearchResults(String key){
		SearchResults res = getSearchResults(key);
		searchResultsMap.remove(key);
		return res;
	}
	
	
	
}
