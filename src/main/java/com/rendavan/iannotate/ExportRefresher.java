/*
 * Runnable that, when run, asks the export activity's current export fragment to refresh itself.
 */
package com.rendavan.iannotate;

final class ExportRefresher implements Runnable {

	final ExportActivity activity;

	ExportRefresher(final ExportActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.getExportFragment().refresh();
	}

}
