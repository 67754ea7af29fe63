/*
 * Queue entry that pairs a download intent with a priority and an arrival order. compareTo puts
 * the lower priority first and, on equal priority, the earlier arrival first, so (1,5) comes
 * before (1,7), which comes before (2,0).
 */
package com.rendavan.iannotate.service;

import android.content.Intent;

final class DownloadPriorityTask implements Comparable {
	int priority;
	int arrivalOrder;
	Intent intent;
	final CloudFileDownloadService service;
	
	/**
	 * Only service is set here, so priority and arrivalOrder stay 0 until assigned.
	 */
	private DownloadPriorityTask(CloudFileDownloadService cloudFileDownloadService) {
            service = cloudFileDownloadService;
    }
    
    DownloadPriorityTask(CloudFileDownloadService cloudFileDownloadService, byte marker) {
            this(cloudFileDownloadService);
    }

    /**
     * Equality and hash stay identity-based, so two tasks with equal fields are still distinct.
     */
    public boolean equals(Object obj) {
            return super.equals(obj);
    }

    public int hashCode() {
            return super.hashCode();
    }

    public final int compareTo(Object obj) {
            DownloadPriorityTask downloadPriorityTask = (DownloadPriorityTask)obj;
            return this.priority < downloadPriorityTask.priority || this.priority == downloadPriorityTask.priority && this.arrivalOrder < downloadPriorityTask.arrivalOrder ? -1 : 1;
            
    }
}
