package com.rendavan.iannotate.mupdf;

import android.net.Uri;

/**
 * Asks the host to let the user pick a file; the host answers through onPick.
 */
public abstract class FilePicker {
	public interface FilePickerSupport {
		void performPickFor(FilePicker picker);
	}

	private final FilePickerSupport support;

	FilePicker(FilePickerSupport _support) {
		support = _support;
	}

	void pick() {
		support.performPickFor(this);
	}

	abstract void onPick(Uri uri);
}
