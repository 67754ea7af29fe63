/*
 * Callback for a downloaded cloud file that is ready to be opened.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.CloudFile;

public interface CloudFileListener {
	public void onCloudFileReady(CloudFile file);
}
