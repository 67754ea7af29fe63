/*
 * Callback receiving a storage option, a cloud folder and a list position as the chosen export
 * target.
 */
package com.rendavan.iannotate.model;

import com.rendavan.iannotate.util.StorageOption;

public interface OnExportToCloudListener {
    public void onDestinationSelected(StorageOption storageOptions, CloudFile cloudFile, int position);
}
