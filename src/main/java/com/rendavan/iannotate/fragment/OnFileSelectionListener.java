/*
 * Callback that receives the Uri of a selected file.
 */
package com.rendavan.iannotate.fragment;

import android.net.Uri;

public interface OnFileSelectionListener {
	public void onFileSelected(Uri uri);
}
