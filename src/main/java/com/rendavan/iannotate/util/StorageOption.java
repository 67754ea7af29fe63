/*
 * Describes one storage location and finds the device's local ones. A StorageOption holds a label,
 * a path, a type and cloud fields, and it is Serializable. determineStorageOptions gathers the
 * primary external storage path and the SECONDARY_STORAGE environment path, dropping a duplicate.
 * It then removes paths that are missing, are not directories or cannot be written, and lets
 * buildOptions label what remains. Discovery fills only label, path and type; remoteId, cloudType
 * and icon_id keep their defaults.
 */
package com.rendavan.iannotate.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class StorageOption implements Serializable {

	private static final long serialVersionUID = -5727499164853704794L;

	private static final String LOG_TAG = StorageOption.class.getSimpleName();

	public String label;
	public String path;
	public String remoteId;
	public Type type;
	public CloudType cloudType;
	public int icon_id;

	public enum Type {
		INTERNAL, SD_CARD, USB, CLOUD
	}

	public enum CloudType {
		DROPBOX, GDRIVE, ONE_DRIVE, BOX
	}

	/**
	 * Labels the first path from Environment checks and every later one as an SD card. When the
	 * first is itself a removable card, numbering of later cards starts one higher. Example: first
	 * internal, three paths gives labels internal, sdCardLabel, sdCardLabel 2; first removable,
	 * two paths gives sdCardLabel, sdCardLabel 2.
	 */
	@SuppressWarnings("rawtypes")
	private static ArrayList buildOptions(ArrayList paths,
			String internalLabel, String sdCardLabel) {
		ArrayList candidates = new ArrayList<StorageOption>();
		if (paths.size() > 0) {
			StorageOption option = new StorageOption();

			int securedFolderSkipIndex = 0;

			// Below API 9 the first option is labelled "Auto" and its type stays null.
			if (Build.VERSION.SDK_INT < 9) {
				option.label = "Auto";
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (Environment.isExternalStorageRemovable()) {
					// If removable (aka, a real SD card) then say so
					option.label = sdCardLabel;
					option.type = StorageOption.Type.SD_CARD;
					securedFolderSkipIndex = 1;
				} else {
					// otherwise it's just internal memory
					option.label = internalLabel;
					option.type = StorageOption.Type.INTERNAL;
				}
			} else {
				// On HONEYCOMB and beyond we can determine if this storage
				// directory
				// is removable or emulated
				if (!Environment.isExternalStorageRemovable()
						|| Environment.isExternalStorageEmulated()) {
					// not removable or emulated: it's just internal memory
					option.label = internalLabel;
					option.type = StorageOption.Type.INTERNAL;
				} else {
					// removable and not emulated (aka, a real SD card)
					option.label = sdCardLabel;
					option.type = StorageOption.Type.SD_CARD;
					securedFolderSkipIndex = 1;
				}
			}
			option.path = (String) paths.get(0);
			candidates.add(option);
			if (paths.size() > 1) {
				for (int i = 1; i < paths.size(); i++) {
					option = new StorageOption();
					if (i + securedFolderSkipIndex == 1)
						option.label = sdCardLabel;
					else
						option.label = sdCardLabel + " "
								+ (i + securedFolderSkipIndex);

					option.type = StorageOption.Type.SD_CARD;
					option.path = (String) paths.get(i);
					candidates.add(option);
				}
			}
		}

		return candidates;
	}

	@SuppressWarnings("rawtypes")
	static private void removeInvalidDirectories(ArrayList dirs) {
		// remove(i--) steps back so the element shifted into slot i is checked next, e.g. removing
		// index 0 of [a, b] sets i to -1 and the loop then checks b at 0.
		for (int i = 0; i < dirs.size(); ++i) {
			String path = (String) dirs.get(i);
			File dir = new File(path);
			if (!dir.exists() || !dir.isDirectory()) {
				dirs.remove(i--);
			} else if (!dir.canWrite()) {
				dirs.remove(i--);
			}
		}
	}

	public static ArrayList determineStorageOptions(String internalLabel,
			String sdCardLabel) {
		ArrayList<String> dirs = new ArrayList<String>();

		if (getInternalDirectoryPath() != null)
			dirs.add(getInternalDirectoryPath());
		String sdCardDirectoryPath = getSDcardDirectoryPath();
		// Skips SECONDARY_STORAGE when unset or equal to the primary path, so the same directory
		// is not offered twice.
		if ((sdCardDirectoryPath != null) && !dirs.contains(sdCardDirectoryPath))
			dirs.add(getSDcardDirectoryPath());

		removeInvalidDirectories(dirs);

		return buildOptions(dirs, internalLabel, sdCardLabel);
	}

	static public String getInternalDirectoryPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Null when the environment variable is not set.
	 */
	static public String getSDcardDirectoryPath() {
		return System.getenv("SECONDARY_STORAGE");
	}

	@Override
	public String toString() {
		if (!TextUtils.isEmpty(label)) {
			return label;
		} else {
			return super.toString();
		}
	}
}
