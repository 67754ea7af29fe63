/*
 * Callback that receives the file items chosen in a file browser.
 */
package com.rendavan.iannotate.fragment;

import java.util.List;

public interface FilesSelectedListener {
	public void onFilesSelected(List files);
}
