/*
 * Keeps one process-wide, mutable holder of UI and document state that screens read and write
 * directly through public fields. getInstance creates it lazily, and the constructor fills every
 * list field so none of them starts null, while the storage options, strings and object references
 * start null. Several accessors take the calling Activity: they pick the export-side field when it
 * is an ExportActivity and the local-side field otherwise. Writes and reads therefore meet only
 * when they come from the same kind of activity. Only getInstance is synchronized; access to the
 * fields is not.
 */
package com.rendavan.iannotate.model;

import android.app.Activity;

import com.rendavan.iannotate.ExportActivity;
import com.rendavan.iannotate.eventbus.AnnotationUpdateEvent;
import com.rendavan.iannotate.fragment.ExportItem;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFReflowView.ReflowViewMode;
import com.rendavan.iannotate.util.StorageOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AppState
{
	private static AppState instance;

	public boolean selectionActive;
	public boolean fullscreen;
	public String lastPath;
	public ReflowViewMode reflowMode;
	public String searchQuery;
	public AnnotationUpdateEvent eventListener;
	public ArrayList defaultItems;
	public ArrayList dayItems;
	public ArrayList nightItems;
	public LinkedHashMap itemsByKey;
	public ArrayList selectedItems;
	public ArrayList recentItems;
	public Annotation annotation;
	public Object payload;
	public String pendingName;
	public ArrayList pendingItems;
	public ExportItem fragment;
	public StorageOption localStorage;
	public StorageOption exportStorage;
	
	public ArrayList localFiles;
	public ArrayList cloudFiles;
	public ArrayList exportFiles;
	private ArrayList exportCloudFiles;
	private ArrayList storedItems;
	
	public ArrayList exportSelection;
	/** Files handed to the download service, first in first out; DownloadCompleteReceiver takes one per broadcast. */
	public ArrayList history;
	/** The sub-property views of the tool properties bar, shared by ToolPropertiesView. */
	public ArrayList subItemViews;
	
	private static final String TAG = AppState.class.getSimpleName();
	
	/**
	 * Synchronized so that two threads making the first call at the same time still end up sharing
	 * one instance.
	 */
	public static synchronized AppState getInstance()
	{
		if (instance == null)
		{
			instance = new AppState();
		}
		
		return instance;
	}
	
	public AppState()
	{
		defaultItems = new ArrayList();
		dayItems = new ArrayList();
		nightItems = new ArrayList();
		pendingItems = new ArrayList();
		recentItems = new ArrayList();
		selectedItems = new ArrayList();
		itemsByKey = new LinkedHashMap();
		
		localFiles = new ArrayList();
		cloudFiles = new ArrayList();
		exportFiles = new ArrayList();
		exportCloudFiles = new ArrayList();
		storedItems = new ArrayList();
		
		exportSelection = new ArrayList();
		history = new ArrayList();
		subItemViews = new ArrayList();
	}
	
	public final StorageOption getStorageOption(Activity activity)
	{
		// Returns null until setStorageOption has been called from the same kind of activity.
		return (activity instanceof ExportActivity ? exportStorage : localStorage);
	}
	
	public final ArrayList getItemsForMode()
	{
		// A null mode selects defaultItems, DAY selects dayItems, and every other mode selects
		// nightItems.
		return (reflowMode == null) ? defaultItems : ((reflowMode == ReflowViewMode.DAY) ? dayItems : nightItems);
	}
	
	public final void addCloudFile(CloudFile cloudFile, Activity activity)
	{
		// Appends to exportFiles or localFiles, which are the same lists getCloudFiles hands back
		// for that kind of activity.
		if (activity instanceof ExportActivity) { exportFiles.add(cloudFile); }
		else { localFiles.add(cloudFile); }
	}
	
	public final void setStorageOption(StorageOption storage, Activity activity)
	{
		if (activity instanceof ExportActivity)
		{
			exportStorage = storage;
		}
		else
		{
			localStorage = storage;
		}
	}
	
	public final ArrayList getCloudFiles(Activity activity)
	{
		if (activity instanceof ExportActivity)
		{
			return exportFiles;
		}
		
		return localFiles;
	}
}
