/*
 * Runs queued download work on the Looper passed to the constructor: each message, whatever it
 * holds, takes one DownloadPriorityTask from the service's queue and passes its intent to
 * onHandleIntent. The service is stopped once the queue is empty.
 */
package com.rendavan.iannotate.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rendavan.iannotate.util.DebugLog;

 final class CloudFileDownloadHandler extends Handler {
 	final CloudFileDownloadService service;
 	
 	public CloudFileDownloadHandler(
 			final CloudFileDownloadService cloudFileDownloadService,
 			Looper looper) {
 		super(looper);
 		this.service = cloudFileDownloadService;
 		
 	}
 	
 	@Override
 	public void handleMessage(Message msg) {		
 			DownloadPriorityTask downloadpJob = null;
 			try {
 				// If take() is interrupted, the message is dropped and no task runs.
 				downloadpJob = (DownloadPriorityTask) service.queue.take();

 			} catch (InterruptedException e) {
 				new StringBuilder("Exception [").append(e).append("]");
 				DebugLog.error();
 				return;
 			}
 			try {
 				new StringBuilder("Priority: ").append(downloadpJob.priority);
 				DebugLog.debug();
 				service.onHandleIntent(downloadpJob.intent);
 				if(service.queue.isEmpty())
 					service.stopSelf();
 			} catch (Exception e) 
 			{
 				// Thread.interrupted() also clears the interrupt flag, so an interrupted task is
 				// only logged while any other exception reaches the caller.
 				if (Thread.interrupted()) 
 				{
 					DebugLog.warn();
 				} else 
 				{
 					throw e;
 				}
 			}
 		
 	}

 }
