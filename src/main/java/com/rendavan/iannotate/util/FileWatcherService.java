/*
 * Runs as an unbound Android service that, each time it is started, watches the external storage
 * root and reports created and deleted files whose path ends in .pdf, in any letter case, to the
 * shared Model. The observer is kept in a static field, so a repeated start stops the previous
 * observer before replacing it, and onDestroy stops the observer and drops it.
 */
package com.rendavan.iannotate.util;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import com.rendavan.iannotate.model.Model;

import java.io.File;

public class FileWatcherService extends Service {

	protected static final String TAG = FileWatcherService.class
			.getSimpleName();

	private static RecursiveFileObserver fileObserver;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means nothing can bind to the service; it is driven only through start
		// commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        String dirPath = Environment.getExternalStorageDirectory().getPath();
		// Stopping the earlier observer first keeps two watchers from reporting the same events
		// after a second start.
		if (fileObserver != null) {
			fileObserver.stopWatching();
		}
		fileObserver = new RecursiveFileObserver(dirPath) {
			String pdfPattern = ".pdf";

			@Override
			public void onEvent(int event, String path) {
				// The event is a bitmask, so CREATE is tested with a bitwise and; an event
				// carrying both bits takes only the add branch.
				if ((event & FileObserver.CREATE) != 0) {
					// Lower-casing lets "Report.PDF" match as well as "report.pdf".
					if (path.toLowerCase().endsWith(pdfPattern)) {
						Model.getInstance().addPDFFile(new File(path));
					}
				} else if ((event & FileObserver.DELETE) != 0) {
					if (path.toLowerCase().endsWith(pdfPattern)) {
						Model.getInstance().removePDFFile(path);
					}
				}
			}

		};

		fileObserver.startWatching();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        fileObserver.stopWatching();
        fileObserver = null;
        super.onDestroy();
    }
}
