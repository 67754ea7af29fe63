/*
 * Retained fragment that runs two kinds of work and tracks at most one progress dialog between
 * them. Network Requests go through a RequestExecutor on a worker thread; results come back via
 * onResponse and onError and are posted to the main thread as ResultNotifier, which forwards them
 * to executorListener. Runnables go through RequestTask on the AsyncTask thread pool and report to
 * resultListener. A Request started with a dialog is recorded in request and foregroundRunning,
 * and a Runnable started with a dialog in activeTaskId and backgroundRunning. isTaskRunning
 * combines the two, and both execute methods refuse a second dialog task. Because the instance is
 * retained, onActivityCreated rebuilds the dialog after a configuration change.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.rendavan.iannotate.dto.StatusResponseParser;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.codec.Codec;
import com.dorvidex.android.library.whistle.executor.ExecuteTask;
import com.dorvidex.android.library.whistle.executor.ExecutionListener;
import com.dorvidex.android.library.whistle.executor.ExecutionThread;
import com.dorvidex.android.library.whistle.executor.RequestExecutor;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.Transport;

public class TaskFragment extends Fragment implements ExecutionListener {

    /**
     * True from a dialog-showing executeRequest until ResultNotifier sees the matching response.
     */
    boolean foregroundRunning;
    ProgressDialog progressDialog;
    DialogInterface.OnCancelListener cancelListener;
    boolean cancelable;
    /**
     * Dialog text kept so onActivityCreated can rebuild the same dialog after recreation.
     */
    String message;
    RequestExecutor currentTask;
    ExecutionListener executorListener;
    Handler handler;
    boolean backgroundRunning;
    AsyncTask asyncTask;
    TaskResultListener resultListener;
    /**
     * The dialog-owning request; ResultNotifier matches results to it by name and id.
     */
    Request request;
    /**
     * Id of the dialog-owning runnable task; RequestTask.onPostExecute clears the state only for
     * this id.
     */
    String activeTaskId;

    static final String TAG = TaskFragment.class.getSimpleName();

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listeners are replaced on each attach so results reach the current activity after
        // recreation; an activity that implements neither interface leaves the previous listeners
        // in place.
        if (activity instanceof ExecutionListener) {
            executorListener = (ExecutionListener) activity;
        }
        if (activity instanceof TaskResultListener) {
            resultListener = (TaskResultListener) activity;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps running tasks, flags and the handler alive across
        // configuration changes.
        setRetainInstance(true);
        // onCreate runs on the main thread, so this Handler posts results back to the main looper.
        this.handler = new Handler();
    }

    public final void executeRequest(Request request, Codec codec,
        Transport transport, boolean showProgressDialog, String message) {
        // The dialog and the shared fields may only be touched from the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                "TaskFragment.executeRequest() should be invoked on UI thread");
        }
        // Only dialog requests are refused while a task runs; background requests may always
        // start.
        if (showProgressDialog && isTaskRunning()) {
            throw new IllegalStateException("A foreground task is already running");
        }
        RequestExecutor executor = new RequestExecutor(request, codec, transport);
        // Responses are parsed by StatusResponseParser.
        executor.responseFactory = new StatusResponseParser();
        if (showProgressDialog) {
            this.foregroundRunning = true;
            this.request = request;
            this.message = message;
            this.currentTask = executor;
            this.cancelable = false;
            this.progressDialog = IAnnotateUtils.createLoadingDialog(getActivity(),
                message);
            this.progressDialog.show();
        }
        Context context = getActivity().getApplicationContext();
        Handler handler = this.handler;
        Request request2 = executor.request;
        // A busy executor is run through an ExecutionThread; otherwise the executor gets the
        // context and request and starts a worker built from ExecuteTask. Both paths report to
        // this fragment as the ExecutionListener.
        if (executor.busy) {
            Thread thread = new ExecutionThread(executor, request2, this, handler);
            thread.start();
        } else {
            executor.context = context;
            executor.request = request2;
            executor.worker = RequestExecutor.newWorkerThread(new ExecuteTask(executor, context,
                request2, handler, this));
            executor.worker.start();
        }
    }

    /**
     * As above; the cancelable flag decides which dialog is rebuilt after a configuration change.
     */
    public final void executeRequest(Request request, Codec codec, Transport transport,
        boolean showProgressDialog, boolean cancelable, String message) {
        executeRequest(request, codec, transport, showProgressDialog, message);
        // Set after the dialog has been created, so the dialog shown now is a loading dialog;
        // cancelable is true only when both flags are true, and onActivityCreated uses it to build
        // a cancelable dialog instead. For example, showProgressDialog false with cancelable true
        // leaves it false.
        this.cancelable = showProgressDialog && cancelable;
    }

    public final void executeRunnable(Runnable runnable, String taskId,
        Object taskCompletionData, boolean showProgressDialog, String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                "TaskFragment.executeRequest() should be invoked on UI thread");
        }
        // Same rule as executeRequest: only one dialog task may run at a time.
        if (showProgressDialog && isTaskRunning()) {
            throw new IllegalStateException("A foreground task is alreading running");
        }
        RequestTask task = new RequestTask(this, showProgressDialog, taskId, message,
            runnable, taskCompletionData);
        // THREAD_POOL_EXECUTOR lets runnables run in parallel instead of one after another on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
    }

    public final boolean isTaskRunning() {
        return this.foregroundRunning || this.backgroundRunning;
    }

    /**
     * Executor callbacks may arrive off the main thread; posting hands the result to
     * ResultNotifier on the main thread.
     */
    private void postResult(Response result) {
        Runnable runnable = new ResultNotifier(this, result);
        this.handler.post(runnable);
    }

    @Override
    public final void onResponse(Response response) {
        postResult(response);
    }

    @Override
    public final void onError(FailureResponse error) {
        postResult(error);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The old dialog belonged to the destroyed activity, so a new one is built from the saved
        // message and cancel listener, matching the cancelable flag.
        if (isTaskRunning()) {
            if (this.cancelable) {
                this.progressDialog = IAnnotateUtils.createProgressDialog(getActivity(),
                    cancelListener, message);
            } else {
                this.progressDialog = IAnnotateUtils.createLoadingDialog(getActivity(),
                    message);
            }
            this.progressDialog.show();
        }
    }

}
