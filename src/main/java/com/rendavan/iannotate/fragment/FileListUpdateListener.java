/*
 * Callback for anything that can be asked to refresh its file list.
 */
package com.rendavan.iannotate.fragment;

public interface FileListUpdateListener {
	public void updateFileList();
}
