/*
 * Blocks the thread it runs on, polling every 100 ms, until CloudFileDownloadService.isRunning()
 * returns false.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.service.CloudFileDownloadService;
import com.rendavan.iannotate.util.DebugLog;

final class DownloadWaitRunnable implements Runnable {
	DownloadWaitRunnable() {
	}

	@Override
	public final void run() {
		while (CloudFileDownloadService.isRunning()) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				final String TAG = MyAccountActivity.TAG;
				DebugLog.error();
			}
		}
	}
}
