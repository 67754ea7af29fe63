/*
 * Wraps an AsyncTask around a CancellableTaskDefinition: background work goes to the definition,
 * pre and post execute go to overridable hooks, and cleanup follows post execute or cancelAndWait.
 */
package com.rendavan.iannotate.mupdf;

import android.os.AsyncTask;

import com.rendavan.iannotate.util.DebugLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class CancellableAsyncTask <Params, Result> {
	private final AsyncTask<Params, Void, Result> asyncTask;
	private final CancellableTaskDefinition<Params, Result> ourTask;
	public CancellableAsyncTask(CancellableTaskDefinition<Params, Result> task) {
		if (task == null) {
			// A null definition is rejected at construction.
			throw new IllegalArgumentException();
		}
		ourTask = task;
		asyncTask = new AsyncTask<Params, Void, Result>() {
			@Override
			protected void onPreExecute() {
				CancellableAsyncTask.this.onPreExecute();
			}
			@Override
			protected Result doInBackground(Params... args) {
				return ourTask.doInBackground(args);
			}
			
			@Override
			protected void onPostExecute(Result result) {
				CancellableAsyncTask.this.onPostExecute(result);
				ourTask.doCleanup();
			}
		};
	}
	
	public AsyncTask.Status getStatus() {
		return asyncTask.getStatus();
	}
	
	public void cancelAndWait() {
		asyncTask.cancel(true);
		// The definition is told to stop after the AsyncTask is cancelled with interruption
		// allowed.
		ourTask.doCancel();
		try {
			// Exceptions from get, including the CancellationException a cancelled task raises,
			// are logged, and cleanup still runs.
			asyncTask.get();
		} catch (InterruptedException | ExecutionException | CancellationException e) {
			DebugLog.error();
		}
		ourTask.doCleanup();
	}
	

	/**
	 * AsyncTask runs once only, so a second execute throws IllegalStateException.
	 */
	public void execute(Params... goTo) {
		asyncTask.execute(goTo);
	}
	
	public void onPostExecute(Result data) {
		
	}
	
	public void onPreExecute() {
		
	}
}
