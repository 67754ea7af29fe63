/*
 * Records each distinct app version seen on the device. The list is stored in preferences as JSON
 * of the form {"version_ids":["code~name", ...]}. loadVersionHistory reads the stored entries into
 * three parallel lists that share indexes, then appends the running version from PackageManager
 * when its code or name is new. It writes the list back only when something was appended.
 */
package com.rendavan.iannotate.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionHistory {
    
	private static final String LOG_TAG = VersionHistory.class.getSimpleName();

	ArrayList<String> historyEntries;
	ArrayList<String> versionNames;
	ArrayList<Integer> versionCodes;

	private VersionHistory() {
	
		historyEntries = new ArrayList<String>();
		versionNames = new ArrayList<String>();
		versionCodes = new ArrayList<Integer>();
	}
	
	public static VersionHistory loadVersionHistory(Context context) {
	
		boolean changed = false;
		
		// A missing key gives null, and isEmpty treats null and "" alike, so both skip parsing and
		// start from an empty history.
		String versionHistoryJson = AppPreferences.getInstance(context).getString("version_history");
		
		VersionHistory history = new VersionHistory();
		
		if (!TextUtils.isEmpty(versionHistoryJson)) {
			try {
				JSONObject jsonHistory = new JSONObject(versionHistoryJson);
				
				JSONArray jsonEntries = jsonHistory.getJSONArray("version_ids");
				
				for (int i = 0; i < jsonEntries.length(); ++i) {
					String historyEntry = jsonEntries.getString(i);
					
					history.historyEntries.add(historyEntry);
					// An entry "42~2.1" gives code 42 and name "2.1"; an entry that fails to split
					// or parse ends the loop, and entries before it stay loaded.
					String[] elements = historyEntry.split("~");
					history.versionCodes.add(Integer.parseInt(elements[0]));
					history.versionNames.add(elements[1]);
				}
			} catch (Exception e) {
				new StringBuilder("Could not parse version history (").append(versionHistoryJson).append(")");
				DebugLog.error();
			}
		}
		
		try {
			
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Code and name are checked separately across all entries, e.g. stored [42~2.1,
			// 43~2.2] and running 42/2.2 appends nothing, while 44/2.2 appends "44~2.2".
			if (!history.versionCodes.contains(pinfo.versionCode) || !history.versionNames.contains(pinfo.versionName)) {
				
				history.versionCodes.add(pinfo.versionCode);
				history.versionNames.add(pinfo.versionName);
				history.historyEntries.add(Integer.toString(pinfo.versionCode) + "~" + pinfo.versionName);
				changed = true;
			} 
			
			if (changed) {
    			JSONObject json = new JSONObject();
    			// Rebuilds the whole array from historyEntries, so everything parsed plus the new
    			// entry is saved.
    			JSONArray jsonArray = new JSONArray(history.historyEntries);
    			try {
    				json.put("version_ids", jsonArray);
    			} catch (JSONException e) {
    				DebugLog.error();
    			}

    			AppPreferences.getInstance(context).putString("version_history", json.toString());
			}
		} catch (PackageManager.NameNotFoundException e1) {
			DebugLog.exception();
		}
		
		new StringBuilder("Version Codes: ").append(history.versionCodes);
		DebugLog.verbose();
		new StringBuilder("Version Names: ").append(history.versionNames);
		DebugLog.verbose();
	
		return history;
	}

}
